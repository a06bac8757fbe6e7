/*
 * Run container holding an optional string value, returned by getValue and released and cleared by
 * release.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class ValueElement2 extends RunContainer {
	public MutableString value = null;

	public ValueElement2(StyleEntry owner) {
		super(owner);
		value = null;
	}

	@Override
	public void release() {
		if (value != null) {
			value.release();
			value = null;
		}
	}

	public MutableString getValue() {
		return value;
	}

}
