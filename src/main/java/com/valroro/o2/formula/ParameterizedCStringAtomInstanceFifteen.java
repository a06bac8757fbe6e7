/*
 * A ParameterizedCStringAtom preset with byte 0 and char 0xf, built without arguments.
 */
package com.valroro.o2.formula;

class ParameterizedCStringAtomInstanceFifteen extends ParameterizedCStringAtom
{
	public ParameterizedCStringAtomInstanceFifteen()
	{
		super((byte)0, (char)0xf);
	}
}
