/*
 * Holds no fields of its own; parse constructs it, runs the inherited parse(styleHolder) on it and
 * returns the result.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class PlainElement2 extends EmptyElement {
	public PlainElement2(Element element) {
		super(element);
	}

	public static PlainElement2 parse(Element element, StyleHolder styleHolder) {
		PlainElement2 plainElement = new PlainElement2(element);
		plainElement.parse(styleHolder);
		return plainElement;
	}

	@Override
	public void onRelease() {
	}
}
