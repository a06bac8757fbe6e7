/*
 * Owns one MutableString from construction until close, when it releases that string.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Simple wrapper class holding a string value.
 */
public class ValueHolder2 extends BaseValue {

	/**
	 * Holds the reference passed to the constructor, so close releases that very string.
	 */
	protected MutableString value = null;

	public ValueHolder2(MutableString value) {
		this.value = value;
	}

	public MutableString getValue() {
		return value;
	}

	@Override
	public void close() {
		// Nulling the field makes a second close do nothing.
		if (value != null) {
			value.release();
			value = null;
		}
	}

}
