/*
 * Holds a start and end pair, read and written as two values in a row with start first; getSize
 * reports a fixed 8 bytes whatever the values.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class RangeBounds extends BaseValue
{
	public RangeBounds()
	{
		start = 0;
		end = 0;
	}

	public int getSize()
	{
		return 8;
	}

	/**
	 * Reports success whatever was read.
	 */
	public boolean read(ByteArrayReader input, ShapeContext idCounter)
	{
		start = ArchiveCodec.countGroups(input);
		end = ArchiveCodec.countGroups(input);
		return true;
	}

	/**
	 * end is written only if writing start succeeded.
	 */
	public boolean write(BufferWriter output, ShapeContext idCounter)
	{
		boolean bIsValid = true;

		if (ArchiveCodec.sliceValue(output, start) && bIsValid)
		{
			bIsValid = true;
		}
		else
		{
			bIsValid = false;
		}
		if (bIsValid && ArchiveCodec.sliceValue(output, end))
		{
			bIsValid = true;
		}
		else
		{
			bIsValid = false;
		}

		return bIsValid;
	}

	/**
	 * Holds no nested records, so there is nothing to release.
	 */
	@Override
	public void dispose()
	{

	}

	public int start = 0;
	public int end = 0;
}
