package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteSink;

/**
 * The 16-bit row of a cell reference in a stored formula (the column and its relative flags are
 * kept beside it), read and written little-endian.
 */
class CellRef2 extends BaseValue
{
	public char value = 0;

	public boolean readFrom(RecordReader reader)
	{
		value = ArchiveCodec.readChar2(reader);
		return true;
	}

	public boolean writeTo(BiffWriter writer)
	{
		return ArchiveCodec.writeChar(writer, value);
	}

	public boolean read(RecordReader reader)
	{
		return readFrom(reader);
	}

	public boolean write(BiffWriter writer)
	{
		return writeTo(writer);
	}

	/**
	 * Moves the row by the range's vertical shift when it lies in the range's rows. A row that an
	 * upward shift overwrites is refused and left as it is; CharIndexRecord.canAccept does the same
	 * for a column.
	 */
	public boolean apply(TextRange2 range)
	{
		boolean canAccept = !range.crossesTop(value);
		if (canAccept) {
			ByteSink row = new ByteSink(value);
			if (range.shiftY(row)) {
				value = row.getValue();
			}
		}
		return canAccept;
	}

	/** The bytes it takes in a record. */
	public int getSize()
	{
		return 2;
	}

	public int getLength()
	{
		return getSize();
	}
}
