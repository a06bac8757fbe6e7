package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The master slide of a binary presentation: the slide built from the first slide list entry whose
 * persist reference resolves to a master page. Normal slides link to it.
 */
public class MasterSlide extends ShapeGroup4 implements PageObject {
	/** The persist atom of the slide list entry the master was loaded from. */
	public SlidePersistAtom record = null;
	/** The header record of that slide list entry. */
	public BaseValue header = null;

	public MasterSlide(SlideMaster2 sheet) {
		super(sheet);
	}
}
