/*
 * Ordered list of weakly held value listeners. All methods synchronize on the list, so onChanged
 * callbacks run while holding its lock.
 */
package com.pelvaro.binding.observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WeakListenerList<T> {
	private final ArrayList<WeakReference<ValueListener<T>>> listeners = new ArrayList<WeakReference<ValueListener<T>>>();

	synchronized void add(ValueListener<T> l) {
		listeners.add(new WeakReference<ValueListener<T>>(l));
	}

	/**
	 * Removes every entry equal to l and prunes collected ones, walking backwards so index removal
	 * skips nothing.
	 */
	synchronized void remove(ValueListener<T> l) {
		ValueListener<T> listener;
		for (int i = listeners.size() - 1; i >= 0; i--) {
			listener = listeners.get(i).get();
			if (listener == null || listener.equals(l)) {
				listeners.remove(i);
			}
		}
	}

	synchronized void notifyChanged(T newValue, T oldValue) {
		ValueListener<T> listener;
        WeakReference<ValueListener<T>> ref;

		// Newest listener first; collected references are removed as they are met.
		for (int i = listeners.size() - 1; i >= 0; i--) {
            ref = listeners.get(i);
            listener = ref.get();
			if (listener == null) {
				listeners.remove(i);
			} else {
				listener.onChanged(newValue, oldValue);
			}
		}
	}
}
