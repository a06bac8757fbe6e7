/*
 * Reads a bookmark header followed by a run of entry records. The number of entries isn't stored;
 * it is inferred from the record length. Writing emits the header and then each entry in list
 * order. The atom owns both the header and the entry list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class BookmarkCollectionAtom extends GroupShape
{

	public BookmarkHeader bookmarks = null;
	public NodeList entries = null;

	public BookmarkCollectionAtom()
	{
		super((byte)0xF, (char)0, (char)PptConstants.RecordType.RT_BookmarkCollection.getCode());
		this.bookmarks = new BookmarkHeader();
		this.entries = ArchiveCodec.getDefaultState();
	}

	@Override
	public boolean readAtom(ByteArrayReader rIn, IdCounter rContext)
	{
	    int consumed, start;
	
	    start = rIn.getPosition();
	    boolean result = this.bookmarks.read(rIn, rContext);
	
	    // entries fill the rest of the record
	    for (;;)
	    {
	        // The count of bytes used includes the header. For example, with a 20-byte record, an
	        // 8-byte header and 6-byte entries, entries are read at offsets 8 and 14, and the loop
	        // stops at 20.
	        consumed = rIn.getPosition() - start;
	        if (consumed >= this.shapeProps.length)
	        {
	            break;
	        }
	
	        TimeBookmarkEntityContainer e = new TimeBookmarkEntityContainer();
			// The entry is added before it is read, so an entry that fails to read still stays in
			// the list.
			ArchiveCodec.appendItem(this.entries, e, false);
	        result = result && e.readAtomChecked(rIn, rContext);
	        if (!result)
	        {
	            break;
	        }
	    }

		return result;
	}

	@Override
	public boolean writeAtom(BufferWriter rOut, IdCounter rContext)
	{
		boolean result = this.bookmarks.write(rOut, rContext);

		int size = ArchiveCodec.countItems((ArrayValue)this.entries);

		for (int i = 0; i < size; ++i)
		{
			TimeBookmarkEntityContainer e = (TimeBookmarkEntityContainer)ArchiveCodec.itemAt2(this.entries, i);
			// Once result is false, the short-circuit skips writing every later entry.
			result = result && e.writeAtomOptional(rOut, rContext);
		}

		return result;
	}

	@Override
	public void dispose()
	{
		if (this.bookmarks != null)
		{
			this.bookmarks.release();
			this.bookmarks = null;
		}

		ArchiveCodec.releaseChildren(this.entries);	// release the entries before the list itself

		if (this.entries != null)
		{
			this.entries.release();
			this.entries = null;
		}
	}
	
}
