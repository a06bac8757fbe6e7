package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * A normal (non-master) slide of a binary presentation, loaded from a slide list entry and linked
 * to the presentation's master slide.
 */
public class NormalSlide extends ShapeGroup4 implements PageObject {
	/** The persist atom of the slide list entry the slide was loaded from. */
	public SlidePersistAtom record = null;
	/** The header record of that slide list entry. */
	public BaseValue header = null;
	/** The master slide this slide follows; null when the presentation has none. */
	public MasterSlide master = null;

	public NormalSlide(SlideMaster2 sheet) {
		super(sheet);
	}
}
