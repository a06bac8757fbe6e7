/*
 * Wraps an element and fills it through the inherited parse(styleHolder); with no fields of its
 * own, onRelease frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class BareElement extends EmptyElement {
	public BareElement(Element element) {
		super(element);
	}

	public static BareElement parse(Element element, StyleHolder styleHolder) {
		BareElement bareElement = new BareElement(element);
		bareElement.parse(styleHolder);
		return bareElement;
	}

	@Override
	public void onRelease() {
	}
}
