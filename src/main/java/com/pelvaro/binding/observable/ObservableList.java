/*
 * Holds items in an ArrayList and reports batches of additions and removals to weakly held
 * listeners. applyChange is the only shown path that changes items and notifies. bindTo adds the
 * listener and gives the lifetime a subscription that removes it on dispose. Listener storage is
 * created on the first addListener.
 */
package com.pelvaro.binding.observable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * A list whose additions and removals can be listened to.
 */
public class ObservableList<T> implements ArrayObservable<T> {
    private ArrayListenerList<T> arrayListeners = null;
    protected final ArrayList<T> items;

    public ObservableList() {
        this.items = new ArrayList<T>();
    }

    /**
     * Uses the given list itself rather than a copy, so changes made directly to data reach no
     * listener.
     */
    public ObservableList(ArrayList<T> data) {
        this.items = data;
    }

    public int size() {
        return items.size();
    }

    @Override
    public void addListener(ArrayListener<T> l) {
        if (l != null) {
            if (arrayListeners == null)
                arrayListeners = new ArrayListenerList<T>();

            arrayListeners.add(l);
        } else {
            throw new RuntimeException("Attempt to add null listener");
        }
    }

    @Override
    public void bindTo(Lifetime bag, ArrayListener<T> l) {
        // Runs first, so arrayListeners exists before the subscription captures it.
        addListener(l);

        if (bag != null) {
            bag.add(new WeakArraySubscription<T>(arrayListeners, l));
        } else {
            throw new RuntimeException("Attempt to use uninitialized binding context");
        }
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Passes a zero-length array of the given element class; ArrayList.toArray then allocates one
     * of the right size and that type.
     */
    public T[] toArray(Class type) {
        return items.toArray((T[]) Array.newInstance(type, 0));
    }

    /**
     * Appends additions in order, then removes the first equal entry for each removal, then
     * notifies with the same arrays. Example: items [a], added [b], removed [a] gives [b].
     */
    protected void applyChange(T[] added, T[] removed)
    {
        if (added != null) {
            for (T t : added) {
                items.add(t);
            }
        }
        if (removed != null) {
            for (T t : removed) {
                items.remove(t);
            }
        }

        if (arrayListeners != null) {
            arrayListeners.notifyChanged(added, removed);
        }
    }

    /**
     * Keeps the listener list weakly and the listener strongly; dispose is a no-op once the list
     * is gone.
     */
    private static class WeakArraySubscription<T> implements Disposable {
        protected final WeakReference<ArrayListenerList<T>> listenerRef;
        protected final ArrayListener<T> listener;

        private WeakArraySubscription(ArrayListenerList<T> listeners, ArrayListener<T> l) {

            this.listenerRef = new WeakReference<ArrayListenerList<T>>(listeners);
            this.listener = l;
        }

        @Override
        public void dispose() {
            ArrayListenerList<T> listeners = listenerRef.get();

            if (listeners != null && listener != null) {
                listeners.remove(listener);
            }
        }
    }
}
