/*
 * A Cell made of a 16-bit value followed by a ColumnInfo, sized as ColumnInfo.getLength() plus 2.
 * read takes the char and then the ColumnInfo, and validate writes them in the same order,
 * skipping the ColumnInfo if the char write fails.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SizedEntry extends Cell
{
	public char tmpInt16 = (char)0;
	public ColumnInfo merged = null;

	public SizedEntry()
	{
		tmpInt16 = (char)0;
		merged = new ColumnInfo();
	}

	//SIZE
	public static int getSize()
	{
		return ColumnInfo.getLength() + 2;
	}

	//READ
	@Override
	public boolean read(ByteArrayReader inflater)
	{
		// The char read gives no success flag, so only the ColumnInfo read decides the result.
		tmpInt16 = ArchiveCodec.readCharFrom(inflater);
		boolean success = merged.read(inflater);
		return success;
	}

	//VALIDATE
	@Override
	public boolean validate(BufferWriter deflater)
	{
		boolean success = ArchiveCodec.lastIndexOfChar(deflater,tmpInt16);
		if (success)
		{
			success = merged.write(deflater);
		}
		return success;
	}

	@Override
	public void release()
	{
		if (merged != null)
		{
			merged.dispose();
			merged = null;
		}
	}
}
