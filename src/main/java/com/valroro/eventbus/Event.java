package com.valroro.eventbus;

/**
 * Base of every event posted on the {@link EventBus}. The key is the action the event carries;
 * the bus matches subscriptions against {@code getKey().toString()}.
 *
 * @param <K> the type of the action key, usually an enum
 */
public abstract class Event<K> {

	private final K key;

	protected Event(K key) {
		this.key = key;
	}

	/** Returns the key the bus dispatches this event by. */
	public K getKey() {
		return key;
	}

	/** Returns the action of this event; the same value as {@link #getKey()}. */
	public K getAction() {
		return key;
	}

	/**
	 * Starts a subclass's toString with the event's class name and action, e.g.
	 * {@code ColourEvent::action=CHANGE}; subclasses append their fields as {@code ::name=value}.
	 */
	protected StringBuilder beginString() {
		return new StringBuilder(getClass().getSimpleName()).append("::action=").append(key);
	}

	/** Same as {@link #beginString()}. */
	protected StringBuilder createBuilder() {
		return beginString();
	}
}
