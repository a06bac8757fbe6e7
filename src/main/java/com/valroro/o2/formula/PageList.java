package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * The PageList class holds a list of pages, and may hold empty placeholders in the list.
 */
class PageList extends BaseValue {
	public NodeList items = null;

	/**
	 * Fills maxItems null slots up front, so indexes 0 to maxItems-1 exist before any item is
	 * added.
	 */
	public PageList(int maxItems) {
		items = ArchiveCodec.getDefaultState();
		for (int i = 0; i < maxItems; i++) {
			ArchiveCodec.appendItem(items, (BaseValue) null, true);
		}
	}

	public RecordTypes2.BaseRecord getItem(int index) {
		return (RecordTypes2.BaseRecord) ArchiveCodec.itemAt((ArrayValue) items, index);
	}

	/**
	 * Stores the item in the first empty slot.
	 */
	public void addItem(RecordTypes2.BaseRecord document) {
		int i;
		// The empty loop body is intended; the loop only stops at the first null slot.
		for (i = 0; ArchiveCodec.itemAt((ArrayValue) items, i) != null; i++) {
		}
		ArchiveCodec.insertAt(items, document, i);
	}

	public void removeItem(int index) {
		// Puts null at the index, which addItem treats as a free slot.
		ArchiveCodec.insertAt(items, null, index);
	}

	@Override
	public void dispose() {
		// Children are released before the list that holds them.
		ArchiveCodec.releaseChildren(items);
		if (items != null) {
			items.release();
			items = null;
		}
	}
}
