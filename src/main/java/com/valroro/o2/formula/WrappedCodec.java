/*
 * An entry table whose entries are WrappedValue objects. The key length is taken from
 * BuildProperties.getSize(). Reading and writing an entry delegate to its inner BuildProperties.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class WrappedCodec extends EntryTable {

	public WrappedCodec() {
		keyLength = BuildProperties.getSize();
	}

	@Override
	public ValueHolder createEntry(ByteArrayReader stream, int key) {
		// The stream and key are not consulted. Every entry is an empty WrappedValue, filled later
		// by readEntry.
		ValueHolder returnVal = null;
		WrappedValue entry = null;
		entry = new WrappedValue();
		returnVal = entry;
		return returnVal;
	}

	@Override
	public boolean readEntry(ByteArrayReader stream, ValueHolder entry) {
		boolean returnVal = true;
		WrappedValue entryPtr = null;
		// The cast requires every entry given to this table to be a WrappedValue, as createEntry
		// produces.
		entryPtr = (WrappedValue) entry;
		{
			returnVal = entryPtr.inner.read(stream);
		}
		return returnVal;
	}

	@Override
	public boolean matchEntry(BufferWriter stream, ValueHolder entry) {
		boolean returnVal = true;
		WrappedValue entryPtr = null;
		entryPtr = (WrappedValue) entry;
		{
			returnVal = entryPtr.inner.write(stream);
		}
		return returnVal;
	}

	@Override
	public void release() {
		;
	}
}
