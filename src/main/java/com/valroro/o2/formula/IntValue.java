/*
 * Parses an element's val attribute as an int into value, defaulting to 0 when the attribute is
 * absent, then releases the text.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class IntValue extends EmptyElement {
	public int value = 0;

	public IntValue(Element element) {
		super(element);
		value = 0;
	}

	public static IntValue parse(Element element, StyleHolder styleHolder) {
		IntValue intValue = new IntValue(element);
		CellHolder valId = new CellHolder();
		element.readAttribute("val", valId);
		MutableString valText = (MutableString) valId.takeCell();
		// When takeCell yields null, toInt is not called and value stays 0.
		intValue.value = valText != null ? valText.toInt() : 0;
		if (valText != null) {
			valText.release();
		}
		return intValue;
	}

	@Override
	public void onRelease() {
	}
}
