package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * A 2-byte entry count followed by that many entries of intsPerEntry 4-byte values each. A table
 * record carries its deleted and its changed list ids in this form, read and written in place.
 */
class IdListRecord
{
	protected final int intsPerEntry;
	protected int[] values = new int[0];

	public IdListRecord()
	{
		this(1);
	}

	protected IdListRecord(int intsPerEntry)
	{
		this.intsPerEntry = intsPerEntry;
	}

	public int getCount()
	{
		return values.length / intsPerEntry;
	}

	public int getValue(int index)
	{
		return values[index];
	}

	/**
	 * The count field plus 4 bytes per value.
	 */
	public int size()
	{
		return 2 + 4 * values.length;
	}

	public boolean read(RecordReader reader)
	{
		char count = ArchiveCodec.charOf(reader);
		values = new int[count * intsPerEntry];
		for(int i = 0; i < values.length; i++)
		{
			values[i] = ArchiveCodec.readRecordInt(reader);
		}
		return true;
	}

	public boolean matches(BiffWriter writer)
	{
		boolean ok = ArchiveCodec.writeCharPair(writer, (char) getCount());
		for(int i = 0; ok && i < values.length; i++)
		{
			ok = ArchiveCodec.matchesAt(writer, values[i]);
		}
		return ok;
	}
}
