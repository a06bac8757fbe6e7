package com.valroro.eventbus.delivery;

import android.os.Handler;
import android.os.Looper;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;

/**
 * Decides on which thread a subscriber receives an event. The bus calls
 * {@link #deliver(BusListener, Event)} on its own dispatch thread.
 */
public abstract class Deliverer {

	/** Delivers on the main (UI) thread, where the subscribing views live. */
	public static final Deliverer DEFAULT = new Deliverer() {
		private Handler mainHandler;

		@Override
		public void deliver(final BusListener listener, final Event<?> event) {
			Looper mainLooper = Looper.getMainLooper();
			if (Looper.myLooper() == mainLooper) {
				listener.onEvent(event);
			} else {
				synchronized (this) {
					if (null == mainHandler) {
						mainHandler = new Handler(mainLooper);
					}
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onEvent(event);
					}
				});
			}
		}
	};

	/** Hands the event to the listener. */
	public abstract void deliver(BusListener listener, Event<?> event);
}
