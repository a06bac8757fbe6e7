/*
 * Builds a record by passing a zero byte and a zero character to CStringAtom.
 */
package com.valroro.o2.formula;

class BlankSpacerRecord extends CStringAtom
{
	public BlankSpacerRecord()
	{
		super((byte)0,'\0');
	}
}
