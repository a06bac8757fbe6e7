package com.pelvaro.binding.observable;

/**
	 * Recieves updates from an {@link com.pelvaro.binding.observable.Observable} when the contained value changes.
	 *
	 * @param <T> The type of value
	 */
public interface ValueListener<T>
{
	/**
	 * @param newValue The new current value for the value
	 * @param oldValue The value that has just been replaced Will be null if the value has not been set before
	 */
    void onChanged(T newValue, T oldValue);
}
