/*
 * A checked exception that carries only a detail message.
 */
package com.bradarex.mvvm.util;

public class QueueException extends Exception {
    public QueueException(String detailMessage) {
        super(detailMessage);
    }
}
