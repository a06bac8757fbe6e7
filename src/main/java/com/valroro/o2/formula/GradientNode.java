package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * The 16-byte anchor rectangle: four 4-byte values in the order top, left, right, bottom, the
 * same order as the 8-byte ShortQuadRecord form.
 */
class GradientNode extends BaseValue
{
	public int top = 0;
	public int left = 0;
	public int right = 0;
	public int bottom = 0;

	public int size()
	{
		return 16;
	}

	public boolean read(ByteArrayReader reader, ShapeContext context)
	{
		this.top = ArchiveCodec.readInt(reader);
		this.left = ArchiveCodec.readInt(reader);
		this.right = ArchiveCodec.readInt(reader);
		this.bottom = ArchiveCodec.readInt(reader);
		return true;
	}

	public boolean write(BufferWriter output, ShapeContext context)
	{
		return ArchiveCodec.groupSubstring(output, this.top)
			&& ArchiveCodec.groupSubstring(output, this.left)
			&& ArchiveCodec.groupSubstring(output, this.right)
			&& ArchiveCodec.groupSubstring(output, this.bottom);
	}
}
