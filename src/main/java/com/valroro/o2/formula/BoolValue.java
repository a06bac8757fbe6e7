/*
 * Builds an object from one element by reading its val attribute, converting that text to a
 * boolean and releasing the text afterwards.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * value takes whatever AttributeUtil.isTruthyValue reports for the val text. It stays false
 * before parsing.
 */
class BoolValue extends EmptyElement {
	public boolean value = false;

	public BoolValue(Element element) {
		super(element);
		value = false;
	}

	public static BoolValue parse(Element element, StyleHolder styleHolder) {
		BoolValue result = new BoolValue(element);
		CellHolder valId = new CellHolder();
		element.readAttribute("val", valId);
		MutableString valText = (MutableString) valId.takeCell();
		result.value = AttributeUtil.isTruthyValue(valText);
		// Only the converted boolean is kept, so the text is released here; when takeCell yields
		// null there is nothing to release.
		if (valText != null) {
			valText.release();
		}
		return result;
	}

	@Override
	public void onRelease() {
	}
}
