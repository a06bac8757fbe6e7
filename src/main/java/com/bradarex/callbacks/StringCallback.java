/*
 * Callback taking one string; LogSender passes it a finished send's session id.
 */
package com.bradarex.callbacks;

public interface StringCallback {
    void accept(String arg);
}
