/*
 * Checked exception thrown by the data access methods, where each constructor passes its optional
 * message and cause straight to Exception.
 */
package com.bradarex.mvvm.database;

/**
 * Exception class thrown from DAO classes.
 *
 */
@SuppressWarnings("unused")
public class DaoException extends Exception {

    public DaoException() {
        super();
    }

    public DaoException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message becomes the cause's toString, or null when the cause is null.
     */
    public DaoException(Throwable e) {
        super(e);
    }

    public DaoException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
