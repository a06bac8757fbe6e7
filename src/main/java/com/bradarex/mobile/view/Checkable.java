/*
 * Declares one query, isChecked, for types that expose a checked state.
 */
package com.bradarex.mobile.view;

public interface Checkable {
    boolean isChecked();
}
