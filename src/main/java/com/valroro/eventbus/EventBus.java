package com.valroro.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.valroro.eventbus.delivery.Deliverer;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The {@link EventBus} is a singleton that delivers events between
 * components without requiring each component to maintain explicit
 * references to its subscribers.
 */
public class EventBus {

	/**
	 * Created eagerly; all bus state lives in static fields, so every caller shares one
	 * subscription table and one dispatch thread.
	 */
	private static EventBus instance = new EventBus();

	// Event type -> listener -> event key -> deliverer
	private static Map<Class<? extends Event<?>>, Map<BusListener, Map<String, Deliverer>>> subscriptions = new ConcurrentHashMap<Class<? extends Event<?>>, Map<BusListener, Map<String, Deliverer>>>();

	// Thread on which events are dispatched
	private static BusThread busThread = null;

	// Handler to dispatch event delivery
	private static Handler handler = null;

	private EventBus() {
	}

	/** Returns the singleton instance of the EventBus */
	public static EventBus getInstance() {
		return instance;
	}

	/** Handles a dispatched event */
	private void dispatch(Event<?> event) {
		// Runs on the bus thread via DispatchHandler. Lookup uses the event's exact class, so a
		// listener registered for a superclass does not receive subclass events.
		if (null != event) {
			Map<BusListener, Map<String, Deliverer>> subscribers =
				subscriptions.get(event.getClass());
			boolean dispatched = false;
			if (null != subscribers) {
				// Keys are compared as strings. register stores eventKey.toString(), so an event
				// matches when its getKey().toString() equals that string. A null key throws here.
				String eventKey = event.getKey().toString();
				for (Entry<BusListener, Map<String, Deliverer>> subscriber :
					subscribers.entrySet()) {
					Deliverer deliverer = subscriber.getValue().get(eventKey);
					if (null != deliverer) {
						// The deliverer chosen at registration decides how the listener is
						// invoked.
						deliverer.deliver(subscriber.getKey(), event);
						dispatched = true;
					}
				}
			}
		}
	}

	/**
	 * Posts an {@link Event} for delivery
	 */
	public synchronized void post(Event<?> event) {
		// Events posted while nobody is registered are dropped. Whenever subscriptions is
		// non-empty, handler is set, because register creates it before adding any entry.
		if (!subscriptions.isEmpty()) {
			handler.sendMessage(handler.obtainMessage(0, event));
		}
	}

	/**
	 * Unregister the subscriptions for the listener object
	 * 
	 * @param listener the receiver to unregister
	 */
	public synchronized void unregister(BusListener listener) {
		// Views shown in the Layout Editor are ignored by the bus.
		if (!(listener instanceof View) ||
			!((View)listener).isInEditMode()) {
			// An event type whose last listener is removed loses its entry, so an empty
			// subscriptions map means no listeners remain anywhere.
			for (Iterator<Entry<Class<? extends Event<?>>,
				Map<BusListener, Map<String, Deliverer>>>> itClass =
					subscriptions.entrySet().iterator();
				itClass.hasNext();) {
				Map<BusListener, Map<String, Deliverer>> subscribers =
					itClass.next().getValue();
				if (null != subscribers.remove(listener) &&
					subscribers.isEmpty()) {
					itClass.remove();
				}
			}
			// With no listeners left the dispatch thread is stopped; the next register starts a
			// new one.
			if (subscriptions.isEmpty()) {
				if (null != busThread) {
					busThread.quit();
				}
				busThread = null;
				handler = null;
			}
		}
	}

	/**
	 * Registers the {@link BusListener} to receive events of the
	 * specified type and key.
	 * 
	 * @param listener the receiver to register.
	 * @param eventType the type of event to listen for
	 * @param eventKey the key of the events to listen for
	 */
	public void register(BusListener listener,
		Class<? extends Event<?>> eventType, Enum eventKey) {
		register(listener, eventType, eventKey, Deliverer.DEFAULT);
	}

	/**
	 * Registers the {@link BusListener} to receive Events of the
	 * specified type for the specified key. The events will be
	 * delivered with the specified {@code Deliverer}.
	 * 
	 * @param listener the receiver to register.
	 * @param eventType the type of event to listen for
	 * @param eventKey the key of the events to listen for
	 * @param deliverer the deliverer to use for delivering events to
	 * the listener
	 */
	public void register(BusListener listener,
		Class<? extends Event<?>> eventType, Enum eventKey,
		Deliverer deliverer) {
		// The string form must match what dispatch derives from event.getKey().toString().
		register(listener, eventType, eventKey.toString(), deliverer);
	}

	/**
	 * Registers the {@link BusListener} to receive Events of the
	 * specified type for the specified key. The events will be
	 * delivered with the specified {@code Deliverer}.
	 * 
	 * @param listener the receiver to register.
	 * @param eventType the type of event to listen for
	 * @param eventKey the key of the events to listen for
	 * @param deliverer the deliverer to use for delivering events to
	 * the listener
	 */
	public synchronized void register(BusListener listener,
		Class<? extends Event<?>> eventType, String eventKey,
		Deliverer deliverer) {
		// Views shown in the Layout Editor are ignored by the bus.
		if (!(listener instanceof View) ||
			!((View)listener).isInEditMode()) {
			// Checked before the thread is created, so a rejected call leaves the bus unchanged.
			if (null == deliverer) {
				throw new IllegalArgumentException(
					"Delivery thread must not be null");
			}

			// The dispatch thread is started lazily on the first registration.
			if (null == handler) {
				// Create a thread for dispatching events
				busThread = new BusThread();
				busThread.start();
				Looper looper = busThread.getLooper();
				handler = new DispatchHandler(looper, this);
			}

			Map<BusListener, Map<String, Deliverer>> subscribers =
				subscriptions.get(eventType);
			if (null == subscribers) {
				subscribers = new ConcurrentHashMap<BusListener,
					Map<String, Deliverer>>();
				subscriptions.put(eventType, subscribers);
			}
			// This local shadows the static field; it maps event key to deliverer for one
			// listener.
			Map<String, Deliverer> subscriptions = subscribers.get(listener);
			if (null == subscriptions) {
				// Create the map if the observer has not subscribed to
				// events of the specified class
				subscriptions = new ConcurrentHashMap<String, Deliverer>();
				subscribers.put(listener, subscriptions);
			}
			// Registering the same listener, type and key again replaces the earlier deliverer.
			subscriptions.put(eventKey, deliverer);
		}
	}

	/**
	 * Registers the {@link BusListener} to receive Events of the
	 * specified type for each of the specified keys, using the
	 * default {@link Deliverer}.
	 * 
	 * @param listener the receiver to register.
	 * @param eventType the type of event to listen for
	 * @param eventKeys the keys of the events to listen for
	 */
	public void register(BusListener listener,
		Class<? extends Event<?>> eventType, Enum... eventKeys) {
		register(listener, eventType, eventKeys, Deliverer.DEFAULT);
	}

	/**
	 * Registers the {@link BusListener} to receive Events of the
	 * specified type for each of the specified keys. The events will be
	 * delivered with the specified {@code Deliverer}.
	 * 
	 * @param listener the receiver to register.
	 * @param eventType the type of event to listen for
	 * @param eventKeys the keys of the events to listen for
	 * @param deliverer the deliverer to use for delivering events to
	 * the listener
	 */
	public synchronized void register(BusListener listener,
		Class<? extends Event<?>> eventType, Enum[] eventKeys,
		Deliverer deliverer) {
		// Each key is registered separately; the nested synchronized call reenters the same lock.
		for (Enum eventKey : eventKeys) {
			register(listener, eventType, eventKey, deliverer);
		}
	}

	/** Same as {@link #register(BusListener, Class, Enum)}. */
	public void subscribe(BusListener listener,
		Class<? extends Event<?>> eventType, Enum eventKey) {
		register(listener, eventType, eventKey);
	}

	/** Same as {@link #register(BusListener, Class, Enum, Deliverer)}. */
	public void subscribe(BusListener listener,
		Class<? extends Event<?>> eventType, Enum eventKey,
		Deliverer deliverer) {
		register(listener, eventType, eventKey, deliverer);
	}

	/** Same as {@link #register(BusListener, Class, Enum[])}. */
	public void subscribe(BusListener listener,
		Class<? extends Event<?>> eventType, Enum[] eventKeys) {
		register(listener, eventType, eventKeys);
	}

	/** Same as {@link #unregister(BusListener)}. */
	public void unsubscribe(BusListener listener) {
		unregister(listener);
	}

	/**
	 * Deliverers besides {@link Deliverer#DEFAULT}.
	 */
	public static final class Delivery {
		/** Delivers on the bus's own dispatch thread, off the UI thread. */
		public static final Deliverer BACKGROUND = new Deliverer() {
			@Override
			public void deliver(BusListener listener, Event<?> event) {
				listener.onEvent(event);
			}
		};

		private Delivery() {
		}
	}

	/**
	 * Posts multiple events for delivery.
	 * @param events the events to deliver
	 */

	public void postAll(Queue<Event<?>> events) {
		for (Event<?> event : events) {
			post(event);
		}
		// The queue is cleared even when post dropped its events for lack of listeners.
		events.clear();
	}

	/**
	 * Helper {@code Handler} class that dispatches events to their
	 * registered listeners.
	 */
	private static class DispatchHandler extends Handler {
		// Weak reference to the owning bus
		private final WeakReference<EventBus> busRef;

		private DispatchHandler(Looper looper, EventBus bus) {
			super(looper);
			busRef = new WeakReference<EventBus>(bus);
		}

		@Override
		public void handleMessage(Message msg) {
			EventBus bus = busRef.get();
			// Messages that do not carry an Event fall through to the default Handler handling.
			if (msg.obj instanceof Event && null != bus) {
				bus.dispatch((Event<?>)msg.obj);
			} else {
				super.handleMessage(msg);
			}
		}
	}
}
