package com.valroro.iphone;

/**
 * An object passed by reference: a search fills it with what it found (callers cast it back).
 */
public class ResultHolder {
	private Object value;

	public ResultHolder(Object value) {
		this.value = value;
	}

	public Object get() {
		return value;
	}

	public void set(Object value) {
		this.value = value;
	}
}
