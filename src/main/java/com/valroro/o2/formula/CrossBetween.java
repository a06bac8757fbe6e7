package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * The c:crossBetween element of a value axis. enabled is true when val is "between" (the axis
 * crosses between categories); "midCat" or a missing val leaves it false (it crosses at the
 * category midpoints).
 */
class CrossBetween extends EmptyElement {
	public boolean enabled = false;

	public CrossBetween(Element element) {
		super(element);
		enabled = false;
	}

	public static CrossBetween parse(Element element, StyleHolder styleHolder) {
		CrossBetween result = new CrossBetween(element);
		CellHolder attrValue = new CellHolder();
		element.readAttribute("val", attrValue);
		MutableString valText = (MutableString) attrValue.takeCell();
		if (ArchiveCodec.equalsText(valText, "between")) {
			result.enabled = true;
		}
		if (valText != null) {
			valText.release();
		}
		return result;
	}

	@Override
	public void onRelease() {
	}
}
