/*
 * A record atom whose body is a 4-byte flags integer followed by a fixed 64-byte data block, read
 * and written in that order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class BookmarkEntity extends GroupShape {
	public int flags = 0;
	public byte[] bookmarkData = null;

	public BookmarkEntity() {
		super((byte) 0, (char) 0, (char) PptTypes.RecordType.RT_BookmarkEntityAtom.getCode());
		flags = 0;
		// The 64-byte array is allocated here because readAtom fills the existing array rather
		// than creating one. After dispose it is null, so it must be in place before readAtom or
		// writeAtom.
		bookmarkData = new byte[64];
	}

	@Override
	public boolean readAtom(ByteArrayReader n, IdCounter counter) {
		boolean result = true;

		flags = ArchiveCodec.readInt(n);
		result = ArchiveCodec.readBytesFixed(n, bookmarkData, 0, 64, true);

		return result;
	}

	@Override
	public boolean writeAtom(BufferWriter o, IdCounter counter) {
		boolean result = ArchiveCodec.writeInt(o, flags);

		result = result && ArchiveCodec.writeBytesFixed(o, bookmarkData, 0, 64);

		return result;
	}

	@Override
    public void dispose() {
		bookmarkData = null;
	}
}
