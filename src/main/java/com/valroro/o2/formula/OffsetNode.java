/*
 * Stores two int offsets counted as 4 bytes each after the base content, read through
 * ArchiveCodec.getRowCount and written through ArchiveCodec.groupSubstring, offsetX first.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class OffsetNode extends EscherRecord
{
	public int	offsetX = 0;
	public int	offsetY = 0;

	public OffsetNode()
	{
		offsetX = 0;
		offsetY = 0;
	}

	@Override
	public int getContentSize()
	{
		// The 8 bytes added here cover the two values writeContent emits.
		int result = super.getContentSize();
		result += 4;
		result += 4;
		return result;
	}

	@Override
	public boolean readContent(ByteArrayReader reader)
	{
		boolean result = super.readContent(reader);
		offsetX = ArchiveCodec.getRowCount(reader);
		offsetY = ArchiveCodec.getRowCount(reader);
		return result;
	}

	@Override
	public boolean writeContent(BufferWriter writer)
	{
		boolean result = super.writeContent(writer);
		result = result && ArchiveCodec.groupSubstring(writer, offsetX);
		// The second write is skipped if the first one failed.
		result =result && ArchiveCodec.groupSubstring(writer, offsetY);
		return result;
	}

	@Override
	public void release()
	{
	}
}
