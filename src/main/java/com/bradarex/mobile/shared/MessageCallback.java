/*
 * Receives string results, either as a single value or as a pair.
 */
package com.bradarex.mobile.shared;

public interface MessageCallback {
    void onValue(String value);
    void onPair(String first, String second);
}
