/*
 * Stores four int bounds and moves them through this record's content after whatever the base
 * EscherRecord reads or writes, always in the order xMin, yMin, xMax, yMax.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class BoundsNode extends EscherRecord
{
	public int	xMin = 0;
	public int	yMin = 0;
	public int	xMax = 0;
	public int	yMax = 0;

	public BoundsNode()
	{
		xMin = 0;
		yMin = 0;
		xMax = 0;
		yMax = 0;
	}

	@Override
	public int getContentSize()
	{
		// Grows the base size by 4 bytes per value, 16 bytes in all, matching the four values
		// writeContent emits.
		int result = super.getContentSize();
		result += 4;
		result += 4;
		result += 4;
		result += 4;
		return result;
	}

	@Override
	public boolean readContent(ByteArrayReader reader)
	{
		boolean result = super.readContent(reader);
		xMin = ArchiveCodec.countGroups(reader);
		yMin = ArchiveCodec.countGroups(reader);
		xMax = ArchiveCodec.countGroups(reader);
		yMax = ArchiveCodec.countGroups(reader);
		return result;
	}

	@Override
	public boolean writeContent(BufferWriter writer)
	{
		boolean result = super.writeContent(writer);
		// Because && short-circuits, no further value is written once an earlier write fails.
		result = result && ArchiveCodec.sliceValue(writer, xMin);
		result = result && ArchiveCodec.sliceValue(writer, yMin);
		result = result && ArchiveCodec.sliceValue(writer, xMax);
		result = result && ArchiveCodec.sliceValue(writer, yMax);
		return result;
	}

	@Override
	public void release()
	{
	}
}
