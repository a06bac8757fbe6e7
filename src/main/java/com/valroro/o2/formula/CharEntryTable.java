/*
 * Supplies the entry hooks of EntryTable for single-char entries: createEntry makes an empty
 * CharHolder, readEntry fills it from the stream, and matchEntry compares its value with the
 * writer's.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * String table whose entries are CharHolders: each string carries a char, 2 bytes.
 */
class CharEntryTable extends EntryTable {

	public CharEntryTable() {
		keyLength = 2;
	}

	@Override
	public ValueHolder createEntry(ByteArrayReader stream, int key) {
		// Neither the stream nor the key is read here; the value is filled in later by readEntry.
		return new CharHolder();
	}

	@Override
	public boolean readEntry(ByteArrayReader stream, ValueHolder entry) {
		CharHolder holder = (CharHolder) entry;
		holder.value = ArchiveCodec.readChar2(stream);
		return true;
	}

	@Override
	public boolean matchEntry(BufferWriter stream, ValueHolder entry) {
		CharHolder holder = (CharHolder) entry;
		return ArchiveCodec.matchesChar(stream, holder.value);
	}
}
