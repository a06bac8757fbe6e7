package com.pelvaro.binding.observable;

/**
 * Represents a value that can be listened to.
 *
 * @param <T> The type of value stored
 */
public interface Observable<T> {

	/**
	 * @return The current value.
	 */
	T reset();

	/**
	 * Request updates for changes to this value. This is for subscriptions that have a clear lifetime, modelled
	 * with a {@link DisposeBag}.
	 *
	 * @param lifetime The lifetime that will determine how long we stay connected to this values model.
	 * @param l        Receives updates for the value.
	 */
	void bindTo(Lifetime lifetime, ValueListener<T> l);

	/**
	 * For caller managed subscriptions.
	 *
	 * @param l Receives updates for the value.
	 */
	void addListener(ValueListener<T> l);

	/**
	 * Subscribes a listener whose updates are posted through its dispatcher; the subscription ends when the
	 * dispatcher is disposed.
	 *
	 * @param l Receives updates for the value.
	 */
	void bindDispatched(DispatchingListener<T> l);

	/**
	 * @return True if the current value is null, false otherwise.
	 */
	boolean getOverhang();
}
