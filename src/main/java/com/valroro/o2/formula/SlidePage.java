package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * A slide page of a binary presentation. The loader adds each normal slide to its slide list.
 */
class SlidePage extends BaseValue implements PageObject {

	public SlideList slides;

	public SlidePage() {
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
