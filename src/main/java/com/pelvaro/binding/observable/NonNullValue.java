/*
 * Mutable value that throws instead of holding null.
 */
package com.pelvaro.binding.observable;

/**
 * A mutable value that rejects null.
 */
public class NonNullValue<T> extends MutableValue<T> {
	public NonNullValue(T initialValue) {
		super(initialValue);
		// super must run first, so the null check follows it and throws after the value is stored.
		if (initialValue == null) {
			throw new InvalidValueException("trying to init with null value");
		}
	}

	@Override
	public void set(T newValue) {
        if (newValue == null) {
            // Throws before super.set, so the stored value and listeners are untouched.
            throw new InvalidValueException("can't change value to null");
        }

		super.set(newValue);
	}
}
