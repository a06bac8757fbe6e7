package com.pelvaro.binding.observable;

/**
 * Groups subscriptions so that one call can end them all together.
 */
public interface Lifetime {
	/**
	 * Disposes every tracked linkage.
	 */
	void disposeAll();

	/**
	 * Track the linkage.
	 *
	 * @param disposable The linkage to dispose later
	 */
	void add(Disposable disposable);
}
