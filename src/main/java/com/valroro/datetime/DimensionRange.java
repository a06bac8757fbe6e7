package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

class DimensionRange extends BaseValue
{
	public int first;
	public int last;

	public DimensionRange()
	{
		first = 0;
		last = 0;
	}

	/**
	 * The second read runs only if the first succeeds. Both fields are overwritten even when a
	 * read fails.
	 */
	public boolean readBounds(RecordReader recordReader)
	{
		ByteBuf rowFirst = new ByteBuf(0);
		ByteBuf rowLast = new ByteBuf(0);
		boolean result = ArchiveCodec.readToHolder(recordReader, rowFirst) && ArchiveCodec.readToHolder(recordReader, rowLast);
		first = rowFirst.getValue();
		last = rowLast.getValue();
		return result;
	}

	/**
	 * Writes first, then last as 32-bit ints; the second write runs only if the first succeeds.
	 */
	public boolean writeBounds(BiffWriter biffWriter)
	{
		boolean result = ArchiveCodec.isBlankAt(biffWriter, first) && ArchiveCodec.isBlankAt(biffWriter, last);
		return result;
	}
}
