/*
 * Wraps one character-format block as a whole record. Reading and writing pass straight through to
 * the owned CharFormatProps after casting the context to ShapeContext, and the record size is the
 * base size plus the block's size.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CharFormatExceptionAtom extends GroupShape
{

	public CharFormatProps charFormat = null;

	public CharFormatExceptionAtom()
	{
		super((byte)0, (char)0, (char)PptConstants.RecordType.RT_TextCharFormatExceptionAtom.getCode());
		this.charFormat = new CharFormatProps();
	}

	@Override
	public int getRecordVersion()
	{
		int size = 0;
		size += super.getRecordVersion();
		size += this.charFormat.size();
		return size;
	}

	@Override
	public boolean readAtom(ByteArrayReader rIn, IdCounter rContext)
	{
		// The context must be a ShapeContext, or the cast throws.
		ShapeContext dg = (ShapeContext)rContext;
		return this.charFormat.read(rIn, dg);
	}

	@Override
	public boolean writeAtom(BufferWriter rOut, IdCounter rContext)
	{
		ShapeContext dg = (ShapeContext)rContext;
		return this.charFormat.write(rOut, dg);
	}

	@Override
	public void dispose()
	{
		if (this.charFormat != null)
		{
			this.charFormat.release();
			this.charFormat = null;
		}
	}
	
}
