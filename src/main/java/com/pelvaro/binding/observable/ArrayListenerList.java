/*
 * Keeps weak references to array listeners so registering does not keep a listener alive, and
 * passes each change to every listener still reachable. The list starts out created, is dropped to
 * null once removals empty it, and is rebuilt by the next add.
 */
package com.pelvaro.binding.observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds weak references to the listeners of an array.
 */
public class ArrayListenerList<T> {
    private ArrayList<WeakReference<ArrayListener<T>>> listeners = new ArrayList<WeakReference<ArrayListener<T>>>();

    void add(ArrayListener<T> l) {
        if (listeners == null)
            listeners = new ArrayList<WeakReference<ArrayListener<T>>>();

        listeners.add(new WeakReference<ArrayListener<T>>(l));
    }

    /**
     * Walks backwards so removing entries by index does not skip the next one. It drops every
     * entry equal to l, plus any whose listener has been collected.
     */
    void remove(ArrayListener<T> l) {
        if (listeners == null) {
            return;
        }
        ArrayListener<T> listener;
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listener = listeners.get(i).get();
            if (listener == null || listener.equals(l)) {
                listeners.remove(i);
            }
        }
        if (listeners.isEmpty()) {
            listeners = null;
        }
    }

    public void notifyChanged(T[] added, T[] removed) {
        if (listeners != null) {
            ArrayListener<T> listener;
            // Listeners are called newest first, and collected ones are pruned on the way.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listener = listeners.get(i).get();
                if (listener == null) {
                    listeners.remove(i);
                } else {
                    listener.onChanged(added, removed);
                }
            }
        }
    }
}
