package com.valroro.iphone;

/**
 * A mutable float passed to methods that return a second value through it.
 */
public class FloatHolder {
	private float value;

	public FloatHolder(float value) {
		this.value = value;
	}

	public float get() {
		return value;
	}

	public void set(float value) {
		this.value = value;
	}

	/** Same as {@link #set(float)}. */
	public void setValue(float value) {
		this.value = value;
	}
}
