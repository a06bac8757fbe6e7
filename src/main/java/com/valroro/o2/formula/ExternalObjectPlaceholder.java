/*
 * Fixes a ParameterizedCStringAtom to byte 0 and character value 0x13.
 */
package com.valroro.o2.formula;

class ExternalObjectPlaceholder extends ParameterizedCStringAtom
{

	public ExternalObjectPlaceholder()
	{
		super((byte)0, '\u0013');
	}
}
