/*
 * Holds four shorts stored in field order; read always reports success, while write stops at the
 * first failed short.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class ShortQuadRecord extends BaseValue
{
	public short first = 0;
	public short second = 0;
	public short third = 0;
	public short fourth = 0;

	public ShortQuadRecord()
	{
		this.first = (short)0;
		this.second = (short)0;
		this.third = (short)0;
		this.fourth = (short)0;
	}

	public int size()
	{
		// Two bytes for each of the four shorts.
		return 8;
	}

	public boolean read(ByteArrayReader reader, ShapeContext context)
	{
		this.first = ArchiveCodec.shortOf(reader);
		this.second = ArchiveCodec.shortOf(reader);
		this.third = ArchiveCodec.shortOf(reader);
		this.fourth = ArchiveCodec.shortOf(reader);
		return true;
	}

	public boolean write(BufferWriter output, ShapeContext context)
	{
		boolean result = ArchiveCodec.writeShort(output, this.first);
		// The && short-circuit skips the remaining shorts once one write fails, leaving the result
		// false.
		result = result && ArchiveCodec.writeShort(output, this.second);
		result = result && ArchiveCodec.writeShort(output, this.third);
		result = result && ArchiveCodec.writeShort(output, this.fourth);
		return result;
	}

	@Override
	public void release()
	{

	}
}
