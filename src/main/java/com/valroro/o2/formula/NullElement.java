/*
 * Creates a wrapper and lets the inherited parse(styleHolder) read the element; there are no own
 * fields, so onRelease is empty.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class NullElement extends EmptyElement {
	public NullElement(Element element) {
		super(element);
	}

	public static NullElement parse(Element element, StyleHolder styleHolder) {
		NullElement EMPTY_VALUE = new NullElement(element);
		EMPTY_VALUE.parse(styleHolder);
		return EMPTY_VALUE;
	}

	@Override
	public void onRelease() {
	}
}
