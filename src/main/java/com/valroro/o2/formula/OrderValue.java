/*
 * Parses the val attribute of an element as an int into order, leaving 0 when no attribute text is
 * found, and releases the text afterwards.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class OrderValue extends EmptyElement {
	public int order = 0;

	public OrderValue(Element element) {
		super(element);
		order = 0;
	}

	public static OrderValue parse(Element element, StyleHolder styleHolder) {
		OrderValue orderValue = new OrderValue(element);
		CellHolder valId = new CellHolder();
		element.readAttribute("val", valId);
		MutableString valText = (MutableString) valId.takeCell();
		// When takeCell yields null, toInt is not called and order keeps 0.
		orderValue.order = valText != null ? valText.toInt() : 0;
		if (valText != null) {
			valText.release();
		}
		return orderValue;
	}

	@Override
	public void onRelease() {
	}
}
