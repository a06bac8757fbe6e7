package com.pelvaro.binding.observable;

/**
 * A value that can be listened to and set, but only when the new value passes validation.
 */
public interface Validated<T> extends Observable<T>
{
    // sets the value only if it is valid and returns whether it was
    boolean trySet(T newValue);

    /** Same as {@link #trySet(Object)}. */
    default boolean setIfValid(T newValue) {
        return trySet(newValue);
    }
}
