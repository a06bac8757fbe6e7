/*
 * Looks up strings by resource id, plain or formatted with arguments; each default only delegates.
 */
package com.bradarex.mvvm.services;

public interface StringResources {
    String getString(int id);
    String getFormattedString(int id, Object... args);

    /** Same as {@link #getFormattedString(int, Object...)}. */
    default String getString(int id, Object... args) {
        return getFormattedString(id, args);
    }

    /** Same as {@link #getFormattedString(int, Object...)}. */
    default String format(int id, Object... args) {
        return getFormattedString(id, args);
    }

    default String get(int id) {
        // Binds to getString(int), not the varargs overload, because Java tries non-varargs
        // matches first.
        return getString(id);
    }

    default String resolve(int id) {
        return getString(id);
    }
}
