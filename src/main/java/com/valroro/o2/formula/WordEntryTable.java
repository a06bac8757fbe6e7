/*
 * A string table whose entries each hold one ShortValue: createEntry makes an empty holder,
 * readEntry fills its value2 from one short read off the stream, and matchEntry writes that short
 * back.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * String table whose entries are ShortValues: each string carries a short, 2 bytes.
 */
class WordEntryTable extends EntryTable {

	public WordEntryTable() {
		keyLength = 2;
	}

	@Override
	public ValueHolder createEntry(ByteArrayReader stream, int key) {
		return new ShortValue();
	}

	@Override
	public boolean readEntry(ByteArrayReader stream, ValueHolder entry) {
		ShortValue holder = (ShortValue) entry;
		holder.value2 = ArchiveCodec.readShort(stream);
		// This method always reports success; the short is stored exactly as readShort returns it.
		return true;
	}

	@Override
	public boolean matchEntry(BufferWriter stream, ValueHolder entry) {
		ShortValue holder = (ShortValue) entry;
		return ArchiveCodec.writeShort(stream, holder.value2);
	}
}
