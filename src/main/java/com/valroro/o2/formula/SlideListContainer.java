package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * The slide list read by PptFormat.loadSlides: its SlideListEntry items in file order.
 */
class SlideListContainer extends BaseValue {

	public NodeList entries;

	public SlideListContainer() {
		entries = ArchiveCodec.getDefaultState();
	}

	public @Override void dispose() {
		ArchiveCodec.releaseChildren(entries);
		if (entries != null) {
			entries.release();
			entries = null;
		}
	}
}
