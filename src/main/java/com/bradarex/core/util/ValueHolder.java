package com.bradarex.core.util;

/**
 * Holds at most one value. Both methods lock the instance, so each set value is taken by exactly
 * one getValue call and later calls read null.
 */
public class ValueHolder<T> {

    private T value;


    public synchronized void setValue (T value) {
        this.value = value;
    }


    // Returns the held value and clears it.
    public synchronized T getValue () {
        T res = this.value;
        this.value = null;
        return res;
    }

}
