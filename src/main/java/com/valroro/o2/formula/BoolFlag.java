/*
 * Wraps one element whose val attribute becomes a boolean; parse creates the object, reads the
 * text, converts it and then releases it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * flag takes whatever AttributeUtil.isTruthyValue reports for the val text. It stays false until
 * parse runs.
 */
class BoolFlag extends EmptyElement {
	public boolean flag = false;

	public BoolFlag(Element element) {
		super(element);
		flag = false;
	}

	public static BoolFlag parse(Element element, StyleHolder styleHolder) {
		BoolFlag result = new BoolFlag(element);
		CellHolder valId = new CellHolder();
		element.readAttribute("val", valId);
		MutableString valText = (MutableString) valId.takeCell();
		result.flag = AttributeUtil.isTruthyValue(valText);
		// The text is freed after conversion because the object stores only the boolean; a missing
		// attribute yields a null text and nothing to release.
		if (valText != null) {
			valText.release();
		}
		return result;
	}

	@Override
	public void onRelease() {
	}
}
