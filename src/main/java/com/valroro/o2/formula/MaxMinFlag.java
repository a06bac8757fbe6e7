/*
 * Sets isMaxMin only when ArchiveCodec.equalsText matches the element's val attribute against
 * "maxMin"; any other value leaves it false.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class MaxMinFlag extends EmptyElement {
	public boolean isMaxMin = false;

	public MaxMinFlag(Element element) {
		super(element);
		isMaxMin = false;
	}

	public static MaxMinFlag parse(Element element, StyleHolder styleHolder) {
		MaxMinFlag result = new MaxMinFlag(element);
		CellHolder attrValue = new CellHolder();
		element.readAttribute("val", attrValue);
		MutableString valText = (MutableString) attrValue.takeCell();
		if (ArchiveCodec.equalsText(valText, "maxMin")) {
			result.isMaxMin = true;
		}
		// Released after the comparison because only the boolean is kept.
		if (valText != null) {
			valText.release();
		}
		return result;
	}

	@Override
	public void onRelease() {
	}
}
