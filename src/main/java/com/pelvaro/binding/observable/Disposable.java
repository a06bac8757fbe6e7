package com.pelvaro.binding.observable;

/**
 * An object that can be used to break connections between observer and observable.
 */
public interface Disposable {
	/**
	 * Undo whatever it is this object does.
	 */
	void dispose();
}
