package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The master page of a binary presentation. The loader adds the master slide to its slide list.
 */
class MasterPage extends BaseValue implements PageObject {

	public SlideList slides;

	public MasterPage() {
		slides = new SlideList();
	}

	public SlideList getSlides() {
		return slides;
	}

	public @Override void dispose() {
		if (slides != null) {
			slides.release();
			slides = null;
		}
	}
}
