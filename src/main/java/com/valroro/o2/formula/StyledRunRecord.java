/*
 * A run record: a four-byte start value followed by an owned character-format block, read and
 * written in that order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class StyledRunRecord extends BaseValue
{

	public int start = 0;
	public CharFormatProps charFormat = null;
	public int count = 0;

	/**
	 * count is set only here; read and write never touch it.
	 */
	public StyledRunRecord(int count)
	{
		this.start = 0;
		this.charFormat = new CharFormatProps();
		this.count = count;
	}

	public int size()
	{
		int size = 0;
		size += 4;
		size += this.charFormat.size();
		return size;
	}

	public void apply(ShapeContainer rShapeHandler)
	{
		// Delegates to CharFormatProps.apply, whose body is empty.
		this.charFormat.apply(rShapeHandler);
	}

	public boolean read(ByteArrayReader rIn, ShapeContext rContext)
	{
		this.start = ArchiveCodec.getRowCount(rIn);
		// If the format block fails to read, start has already been overwritten.
		return this.charFormat.read(rIn, rContext);
	}

	public boolean write(BufferWriter rOut, ShapeContext rContext)
	{
		return ArchiveCodec.groupSubstring(rOut, this.start) &&
			this.charFormat.write(rOut, rContext);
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
