/*
 * Wraps an element in a record wrapper; create only constructs it, ignores the style argument, and
 * close has nothing to release.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class SimpleFunction extends BaseRecordWrapper {

	public SimpleFunction(Element element) {
		super(element);
	}

	public static SimpleFunction create(Element element, StyleHolder style) {
		return new SimpleFunction(element);
	}

	@Override
	public void close() {}

}
