package com.bradarex.mvvm.ay;

/**
 * Read-only view of a string key and its value.
 */
public interface AccountPairSource {
    /**
     * Get the key
     */
    String getKey();

    /**
     * get the value
     */
    String getValue();

    /** Same as {@link #getKey()}: the user name the secret belongs to. */
    default String getUserName() {
        return getKey();
    }
}
