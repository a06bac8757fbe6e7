/*
 * A CStringAtom preset with byte 0 and char 1, built without arguments.
 */
package com.valroro.o2.formula;

class CStringAtomInstanceOne extends CStringAtom
{
	public CStringAtomInstanceOne()
	{
		super((byte)0, (char)1);
	}
}
