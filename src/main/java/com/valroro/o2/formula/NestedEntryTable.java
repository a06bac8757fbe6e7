/*
 * Gives EntryTable empty ResourceHolder entries, fills each from a reader and compares it against
 * a writer, both through the holder's cache.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * String table whose entries are ResourceHolders: each string carries a RangeMatcher, 8 bytes.
 */
class NestedEntryTable extends EntryTable {

	public NestedEntryTable() {
		keyLength = 8;
	}

	@Override
	public ValueHolder createEntry(ByteArrayReader stream, int key) {
		// Stream and key go unused; the entry stays empty until readEntry loads it.
		return new ResourceHolder();
	}

	@Override
	public boolean readEntry(ByteArrayReader stream, ValueHolder entry) {
		// The cast holds only for entries made by createEntry.
		ResourceHolder holder = (ResourceHolder) entry;
		return holder.cache.load(stream);
	}

	@Override
	public boolean matchEntry(BufferWriter stream, ValueHolder entry) {
		ResourceHolder holder = (ResourceHolder) entry;
		return holder.cache.matches(stream);
	}
}
