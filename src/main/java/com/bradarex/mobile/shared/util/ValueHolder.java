/*
 * Mutable box for one value, null until set; the one-argument constructor goes through setValue.
 */
package com.bradarex.mobile.shared.util;

public class ValueHolder<T> {
    private T value;

    public ValueHolder() {
    }

    public ValueHolder(T value) {
        setValue(value);
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
