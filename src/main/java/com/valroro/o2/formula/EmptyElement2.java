/*
 * Adds no state to EmptyElement: parse builds the wrapper, lets the inherited parse(styleHolder)
 * read the element, and returns it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class EmptyElement2 extends EmptyElement {
	public EmptyElement2(Element element) {
		super(element);
	}

	public static EmptyElement2 parse(Element element, StyleHolder styleHolder) {
		EmptyElement2 emptyElement = new EmptyElement2(element);
		emptyElement.parse(styleHolder);
		return emptyElement;
	}

	@Override
	public void onRelease() {
	}
}
