/*
 * Reads and writes a bookmark record that holds three integer fields in a fixed order: start, end,
 * then flags. The type code comes from the constructor, and the record owns nothing, so dispose
 * has nothing to release.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class BookmarkAtom extends GroupShape
{

	public int bookmarkStart = 0;
	public int bookmarkEnd = 0;
	public int bookmarkFlags = 0;

	public BookmarkAtom()
	{
		super((byte)0, (char)0, (char)PptConstants.RecordType.RT_TextBookmarkAtom.getCode());
		this.bookmarkStart = 0;
		this.bookmarkEnd = 0;
		this.bookmarkFlags = 0;
	}

	@Override
	public int getRecordVersion()
	{
		// Adds four bytes for each of the three fields that writeAtom emits after the base amount.
		return super.getRecordVersion() + 4 + 4 + 4;
	}

	@Override
	public boolean readAtom(ByteArrayReader rIn, IdCounter rContext)
	{
		this.bookmarkStart = ArchiveCodec.countGroups(rIn);
		this.bookmarkEnd = ArchiveCodec.countGroups(rIn);
		this.bookmarkFlags = ArchiveCodec.getRowCount(rIn);
		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter rOut, IdCounter rContext)
	{
		return ArchiveCodec.sliceValue(rOut, this.bookmarkStart) &&
			ArchiveCodec.sliceValue(rOut, this.bookmarkEnd) &&
			ArchiveCodec.groupSubstring(rOut, this.bookmarkFlags);
	}

	@Override
	public void dispose()
	{
	}
	
}
