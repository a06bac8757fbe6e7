package com.valroro.eventbus;

import android.os.HandlerThread;

/**
 * The thread whose looper dispatches posted events to their subscribers.
 */
public class BusThread extends HandlerThread {

	public BusThread() {
		super("EventBus");
	}
}
