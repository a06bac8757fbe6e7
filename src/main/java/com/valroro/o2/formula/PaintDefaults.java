/*
 * A ParameterizedCStringAtom created with the fixed arguments 0 and 5.
 */
package com.valroro.o2.formula;

class PaintDefaults extends ParameterizedCStringAtom
{
	public PaintDefaults()
	{
		super((byte)0, (char)5);
	}
}
