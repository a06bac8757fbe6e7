/*
 * A CStringAtom preset with byte 0 and char 0, created by NamedShowContainer as its header.
 */
package com.valroro.o2.formula;

class NamedShowHeader extends CStringAtom
{
	public NamedShowHeader()
	{
		super((byte)0, (char)0);
	}
}
