/*
 * Tracks the next free id, starting at 2048; setValue(id) makes it at least id+1, never lowering
 * it.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;

class IdCounter extends BaseValue {

	public int value;

	public IdCounter() {
		value = 0;
		value = 2048;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int id) {
		value = MathUtil.max(value - 1, id) + 1;
	}

	public @Override void dispose() {
	}
}
