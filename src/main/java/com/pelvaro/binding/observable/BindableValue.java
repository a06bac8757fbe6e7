/*
 * Base for observable values: holds the current value and a listener list created on first
 * registration. Subclasses change value and then call notifyListeners with the replaced value. The
 * list keeps listeners only weakly, so the caller must hold them. bindTo and bindDispatched also
 * hand the lifetime or dispatcher a subscription whose dispose removes the listener again.
 */
package com.pelvaro.binding.observable;

import java.lang.ref.WeakReference;

abstract public class BindableValue<T> implements Observable<T> {

	/**
	 * Holds the list weakly but the listener strongly, so while a bag keeps this subscription, the
	 * listener stays reachable.
	 */
	private static class WeakSubscription<T> implements Disposable
	{
		protected final WeakReference<WeakListenerList<T>> listenerRef;
		protected final ValueListener<T> listener;

		private WeakSubscription(WeakListenerList<T> listeners, ValueListener<T> listener) {
			this.listenerRef = new WeakReference<WeakListenerList<T>>(listeners);
			this.listener = listener;
		}

		@Override
		public synchronized void dispose() {
			WeakListenerList<T> listeners = listenerRef.get();

			// If the list has already been collected, there is nothing to remove.
			if (listeners != null && listener != null) {
				listeners.remove(listener);
			}
		}
	}

	private WeakListenerList<T> listeners = null;

	protected T value = null;

	protected BindableValue() {
	}

	protected BindableValue(T initialValue) {
		this.value = initialValue;
	}

    @Override
	public T reset() {
		return value;
	}

    @Override
	public synchronized void bindTo(Lifetime bag, ValueListener<T> l) {
		register(l);
		if (bag != null) {
			// This runs after register, so listeners is non-null here and the subscription points
			// at the live list.
			bag.add(new WeakSubscription<T>(listeners, l));
		} else {
			throw new RuntimeException("Attempt to use uninitialized binding context");
		}
	}

    @Override
    public synchronized void bindDispatched(DispatchingListener<T> l) {
        register(l);
        // Disposing the listener's own dispatcher ends this subscription.
        l.getDispatcher().add(new WeakSubscription<T>(listeners, l));
    }

    @Override
	public synchronized void addListener(ValueListener<T> l) {
		register(l);
	}

	private void register(ValueListener<T> l) {
		if (l != null) {
			if (listeners == null) {
				listeners = new WeakListenerList<T>();
			}
			listeners.add(l);
		} else {
			throw new RuntimeException("Attempt to add null listener");
		}
	}

    @Override
	public boolean getOverhang() {
		return value == null;
	}

	@Override
	public String toString() {
		return super.toString() + " (" + (value == null ? "[NULL]" : value.toString()) + ")";
	}

	/**
	 * Passes the stored value as new and prevValue as old; does nothing if no listener was ever
	 * added.
	 */
	protected synchronized void notifyListeners(T prevValue) {
		if (listeners != null) {
			listeners.notifyChanged(this.value, prevValue);
		}
	}

}
