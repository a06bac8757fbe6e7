package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * One entry of the slide list: the persist record that references the page (a SlidePersistAtom
 * for slides and masters) and the header record kept with it.
 */
class SlideListEntry extends BaseValue {

	public BaseValue record = null;
	public BaseValue header = null;

	public SlideListEntry() {
	}
}
