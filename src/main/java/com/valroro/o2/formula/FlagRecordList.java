/*
 * Reads and writes a run of FlagRecord2 entries that follow the base atom handled by
 * DiffDocumentHolder, and keeps them in flagRecords in stream order.
 */
package com.valroro.o2.formula;

import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class FlagRecordList extends DiffDocumentHolder
{
	public NodeList flagRecords = null;

	public FlagRecordList()
	{
		flagRecords = ArchiveCodec.getDefaultState();
	}

	@Override
	public boolean readAtomChecked(ByteArrayReader reader, IdCounter idCounter)
	{
		boolean ok = super.readAtomChecked(reader, idCounter);
		if(ok)
		{
			reader.skip(4);
			// Bytes left for the entries: shapeProps length minus docDiff length minus 8. For
			// example, 40 and 12 leave 20 bytes, and each entry read takes off the bytes it used.
			int byteCountz = diffRecord.shapeProps.length - diffRecord.docDiff.length - 8;
			while(ok && byteCountz > 0)
			{
				int tmpPos = reader.getPosition();
				FlagRecord2 fr2 = new FlagRecord2();
				// The entry is appended before it is read, so an entry that fails to read stays in
				// the list.
				ArchiveCodec.appendItem(flagRecords, fr2, false);
				ok = ok && fr2.readAtomChecked(reader, idCounter);
				byteCountz -= reader.getPosition() - tmpPos;
			}
		}
		return ok;
	}

	@Override
	public boolean writeAtomOptional(BufferWriter writer, IdCounter idCounter)
	{
		boolean ok = super.writeAtomOptional(writer, idCounter);
		if(ok)
		{
			ok = ArchiveCodec.groupSubstring(writer, 0) && ok;
			int count = ArchiveCodec.countItems(flagRecords);
			for(int i = 0; i < count; i++)
			{
				FlagRecord2 fr2 = (FlagRecord2) ArchiveCodec.itemAt2(flagRecords, i);
				ok = ok && fr2.writeAtomOptional(writer, idCounter);
			}
		}
		return ok;
	}

	@Override
	public void dispose()
	{
		ArchiveCodec.releaseChildren(flagRecords);
		if(null != flagRecords)
		{
			flagRecords.release();
			flagRecords = null;
		}
	}
}
