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

	/** Same as {@link #reset()}: the current value. */
	default T get() {
		return reset();
	}

	/** Same as {@link #reset()}: the current value. */
	default T getValue() {
		return reset();
	}

	/** Same as {@link #getOverhang()}. */
	default boolean isNull() {
		return getOverhang();
	}

	/** Same as {@link #getOverhang()}: no value yet. */
	default boolean isAbsent() {
		return getOverhang();
	}

	/** Same as {@link #getOverhang()}: no value yet. */
	default boolean isUnset() {
		return getOverhang();
	}

	/** Same as {@link #getOverhang()}: the value is still to come. */
	default boolean isPending() {
		return getOverhang();
	}

	/** @return true if a value is present. */
	default boolean isSet() {
		return !getOverhang();
	}

	/** @return true if there is no value, or it is an empty text or collection. */
	default boolean isEmpty() {
		T current = reset();
		return current == null
				|| (current instanceof CharSequence && ((CharSequence) current).length() == 0)
				|| (current instanceof java.util.Collection && ((java.util.Collection<?>) current).isEmpty());
	}

	/** Same as {@link #bindTo(Lifetime, ValueListener)}. */
	default void addListener(Lifetime lifetime, ValueListener<T> l) {
		bindTo(lifetime, l);
	}

	/** Same as {@link #bindTo(Lifetime, ValueListener)}. */
	default void subscribe(Lifetime lifetime, ValueListener<T> l) {
		bindTo(lifetime, l);
	}

	/** Same as {@link #addListener(ValueListener)}. */
	default void subscribe(ValueListener<T> l) {
		addListener(l);
	}

	/** Same as {@link #bindTo(Lifetime, ValueListener)}. */
	default void observe(Lifetime lifetime, ValueListener<T> l) {
		bindTo(lifetime, l);
	}
}
