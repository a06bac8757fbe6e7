/*
 * An atom holding one integer index. The index is read with ArchiveCodec.countGroups and written
 * with ArchiveCodec.sliceValue, and the record version reported is four more than the parent's.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class MetaCharAtom extends GroupShape
{
	public int metaCharIndex;

	public void dispose()
	{
	}

	public int getRecordVersion()
	{
		return super.getRecordVersion() + 4;
	}

	public boolean readAtom(ByteArrayReader stream, IdCounter bytesRead)
	{
		metaCharIndex = ArchiveCodec.countGroups(stream);
		return true;
	}

	public boolean writeAtom(BufferWriter stream, IdCounter bytesWritten)
	{
		return ArchiveCodec.sliceValue(stream, (metaCharIndex));
	}

	public MetaCharAtom()
	{
		super((byte) 0, '\0', (char) PptConstants.RecordType.RT_HeaderMetaCharAtom.getCode());
		metaCharIndex = 0;
	}
}
