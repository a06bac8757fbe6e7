/*
 * Hands out ids from its IdCounter, which must be set before use: nextId returns the current value
 * and moves the counter one past it, and lastId returns the value just below the counter.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class IndexCounterNode extends BaseValue {

	public IdCounter counter;

	public IndexCounterNode() {
		counter = null;
	}

	public ShapeStyle createNode() {
		return null;
	}

	public void attach(EscherSpContainer shape) {
	}

	public int nextId() {
		int id = counter.getValue();
		counter.setValue(id);
		return id;
	}

	public void detach(EscherSpContainer shape) {
	}

	public void remove(EscherSpContainer shape) {
	}

	public int lastId() {
		return counter.getValue() - 1;
	}

	public @Override void dispose() {
		if (counter != null) {
			counter.release();
			counter = null;
		}
	}
}
