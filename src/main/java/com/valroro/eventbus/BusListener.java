package com.valroro.eventbus;

/**
 * Receiver of the events it subscribed to on the {@link EventBus}.
 */
public interface BusListener {

	/**
	 * Called by the subscription's {@link com.valroro.eventbus.delivery.Deliverer} for each
	 * matching event.
	 */
	void onEvent(Event<?> event);
}
