package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * First child of a bookmark collection: a BookmarkSeedAtom record, its 8-byte header followed by
 * the 32-bit seed from which new bookmark ids are taken. It is read and written with its header,
 * so its bytes count against the collection's length.
 */
class BookmarkHeader extends BaseValue
{
	public ShapeGeometry header = null;
	public int seed = 0;

	public BookmarkHeader()
	{
		this.header = new ShapeGeometry();
		this.header.set((byte) 0, (char) 0, (char) PptConstants.RecordType.RT_BookmarkSeedAtom.getCode());
		this.header.length = 4;
		this.seed = 1;
	}

	public boolean read(ByteArrayReader rIn, IdCounter rContext)
	{
		boolean result = this.header.read(rIn);
		if (result)
		{
			this.seed = ArchiveCodec.readIntValue(rIn);
		}
		return result;
	}

	public boolean write(BufferWriter rOut, IdCounter rContext)
	{
		// The seed is always 4 bytes, whatever length was read.
		this.header.length = 4;
		return this.header.write(rOut) && ArchiveCodec.hasValue(rOut, this.seed);
	}

	@Override
	public void dispose()
	{
		if (this.header != null)
		{
			this.header.dispose();
			this.header = null;
		}
	}
}
