/*
 * Immutable event carrying one boolean, fixed at construction and read through getValue.
 */
package com.bradarex.mvvm.account;

import com.bradarex.mvvm.DateFormats;

public class BooleanMessage implements DateFormats.FormatMarker {
    private final boolean value;

    public BooleanMessage(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
