/*
 * Stateless wrapper whose static parse creates the object and defers all reading to the inherited
 * parse(styleHolder).
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class FlatElement extends EmptyElement {
	public FlatElement(Element element) {
		super(element);
	}

	public static FlatElement parse(Element element, StyleHolder styleHolder) {
		FlatElement flatElement = new FlatElement(element);
		flatElement.parse(styleHolder);
		return flatElement;
	}

	@Override
	public void onRelease() {
	}
}
