/*
 * Settable observable value that notifies only on real changes.
 */
package com.pelvaro.binding.observable;

/**
 * A value that can be set.
 */
public class MutableValue<T> extends BindableValue<T> implements Settable<T> {
	public MutableValue() {}

	public MutableValue(T initialValue) {
		super(initialValue);
	}

    @Override
	public void set(T newValue) {
        if (value == null && newValue == null)
            return;

		// Null to null returns early. Otherwise it fires when equals reports a difference, passing
		// the replaced value as old.
		if (value == null || !value.equals(newValue))
		{
			T prevValue = value;
			value = newValue;
			notifyListeners(prevValue);
		}
	}
}
