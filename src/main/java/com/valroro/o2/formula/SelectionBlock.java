package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

/**
 * One range of a SELECTION record (a RefU): first and last row as 16-bit values, then first and
 * last column as 8-bit values, 6 bytes in all. Worksheet2 keeps the sheet's selected ranges as a
 * list of these.
 */
class SelectionBlock extends BaseValue
{
	public CellRef2 firstRow = new CellRef2();
	public CellRef2 lastRow = new CellRef2();
	public CellRef2 firstCol = new CellRef2();
	public CellRef2 lastCol = new CellRef2();

	public boolean read(RecordReader reader)
	{
		boolean ok = firstRow.read(reader) && lastRow.read(reader);
		if (ok) {
			firstCol.value = (char) (ArchiveCodec.readByte(reader) & 0xFF);
			lastCol.value = (char) (ArchiveCodec.readByte(reader) & 0xFF);
		}
		return ok;
	}

	public boolean write(BiffWriter writer)
	{
		return firstRow.write(writer) && lastRow.write(writer)
			&& ArchiveCodec.writeByte(writer, (byte) firstCol.value)
			&& ArchiveCodec.writeByte(writer, (byte) lastCol.value);
	}

	/** The bytes it takes in a record. */
	public int getLength()
	{
		return 6;
	}

	@Override
	public BaseValue copy()
	{
		SelectionBlock c = (SelectionBlock) super.copy();
		c.firstRow = new CellRef2();
		c.firstRow.value = firstRow.value;
		c.lastRow = new CellRef2();
		c.lastRow.value = lastRow.value;
		c.firstCol = new CellRef2();
		c.firstCol.value = firstCol.value;
		c.lastCol = new CellRef2();
		c.lastCol.value = lastCol.value;
		return c;
	}
}
