/*
 * An entry table whose entries are IndexArrayHolder objects with nine ints. createEntry reads the
 * nine ints only when the key is 18, entrySize reports 18 only for holders that have them, and
 * entryMatchesKey writes them back in order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class IntArrayCodec extends EntryTable {

	public IntArrayCodec() {
		;
	}

	@Override
	public int entrySize(ValueHolder entry, int key) {
		int returnVal = 0;
		returnVal = ((IndexArrayHolder) entry).indexes != null ? 18 : 0;
		return returnVal;
	}

	@Override
	public ValueHolder createEntry(ByteArrayReader stream, int key) {
		IndexArrayHolder returnVal = null;
		int i = 0;
		returnVal = new IndexArrayHolder();
		// For any other key the holder keeps null indexes, so entrySize later reports 0 for it.
		if ( key == 18 ) {
			returnVal.indexes = new int[9];
			for ( i = 0; i < 9; i++ ) {
				returnVal.indexes[i] = ArchiveCodec.getRowCount(stream);
			}
		}
		return returnVal;
	}

	@Override
	public boolean entryMatchesKey(BufferWriter stream, ValueHolder entry) {
		boolean returnVal = true;
		int i = 0;
		IndexArrayHolder entryPtr = (IndexArrayHolder) entry;
		if ( entryPtr.indexes != null ) {
			returnVal = true;
			for ( i = 0; i < 9; i++ ) {
				// Once one write fails, the && skips the writes of the remaining indexes while the
				// loop still runs out. A holder without indexes writes nothing and returns true.
				if ( returnVal && ArchiveCodec.groupSubstring(stream, entryPtr.indexes[i]) ) {
					returnVal = true;
				} else {
					returnVal = false;
				}
			}
		}
		return returnVal;
	}

	@Override
	public void release() {
		;
	}
}
