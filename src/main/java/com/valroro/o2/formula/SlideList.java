package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

/**
 * The slides loaded into a page. add retains the slide, so the loader may release its own
 * reference afterwards.
 */
class SlideList extends BaseValue {

	public NodeList items;

	public SlideList() {
		items = ArchiveCodec.getDefaultState();
	}

	public void add(PageObject page) {
		ArchiveCodec.appendItem(items, (BaseValue) page, true);
	}

	public @Override void dispose() {
		ArchiveCodec.releaseChildren(items);
		if (items != null) {
			items.release();
			items = null;
		}
	}
}
