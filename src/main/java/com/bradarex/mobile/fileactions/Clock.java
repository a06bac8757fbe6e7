package com.bradarex.mobile.fileactions;

/**
 * Replaceable time source. The constructor is protected, so callers use DEFAULT or a subclass.
 */
public class Clock {
    public static final Clock DEFAULT = new Clock();

    protected Clock() { }

    /**
     * Return the current time as the number of milliseconds
     * since midnight, January 1, 1970
     */
    public long currentTime() {
        return System.currentTimeMillis();
    }
}
