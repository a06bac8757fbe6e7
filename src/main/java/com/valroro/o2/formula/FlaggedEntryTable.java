package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;

/**
 * A string table of names (the fonts of a binary document, as PropertyEmitter looks them up for
 * the font tags of a run); an entry's index is the number the tags carry.
 */
class FlaggedEntryTable extends EntryTable {

	public FlaggedEntryTable() {
	}

	/** The index of the entry whose string equals name, -1 when there is none. */
	public int findIndex(MutableString name) {
		int count = ArchiveCodec.countItems((ArrayValue) entries);
		for (int i = 0; i < count; i++) {
			ValueHolder entry = (ValueHolder) ArchiveCodec.itemAt2(entries, i);
			if (entry != null && ArchiveCodec.isEqualValue(entry.value, name)) {
				return i;
			}
		}
		return -1;
	}
}
