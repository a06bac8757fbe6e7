package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Reference to a section page together with an index.
 */
class PageRef extends BaseValue {
	public SectionPage page = null;
	public int index = 0;

	public PageRef(SectionPage document, int pageIndex) {
		// Keeps its own duplicate of the page, which dispose releases. A null page stays null.
		page = (SectionPage) (document != null ? document.duplicate() : null);
		index = pageIndex;
	}
	
	@Override
	public void dispose() {
		if (page != null) {
			page.release();
			page = null;
		}

	}
}
