package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * The header that starts a BIFF8 future record bound to a range (FrtRefHeader): the record type
 * repeated, the grbitFrt flags and the cell range (Ref8) the record applies to, 12 bytes in all.
 */
class FieldHeaderBase extends FieldHeader
{
	public BorderDescriptor ref = new BorderDescriptor();

	@Override
	public boolean read(RecordReader reader)
	{
		recordType = ArchiveCodec.readChar(reader);
		flags = ArchiveCodec.readChar(reader);
		return ref.read(reader);
	}

	@Override
	public boolean write(BiffWriter writer)
	{
		return ArchiveCodec.writeChar(writer, recordType)
			&& ArchiveCodec.writeChar(writer, flags)
			&& ref.write(writer);
	}

	public BorderDescriptor getBounds()
	{
		return ref;
	}

	/** Moves the range with area; false when area removes it. */
	public boolean canAccept(TextRange2 area)
	{
		return ref.update(area);
	}

	public boolean accepts(TextRange2 area)
	{
		return canAccept(area);
	}

	public boolean apply(TextRange2 area)
	{
		return canAccept(area);
	}
}
