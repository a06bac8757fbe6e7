/*
 * A CStringAtom built with the fixed constructor arguments 0 and 7.
 */
package com.valroro.o2.formula;

class DefaultRecord3 extends CStringAtom
{
	public DefaultRecord3()
	{
		super((byte) 0, (char) 0x7);
	}
}
