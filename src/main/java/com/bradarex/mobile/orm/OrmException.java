/*
 * Checked exception for the ORM package; each constructor only passes its message and cause on to
 * Exception.
 */
package com.bradarex.mobile.orm;

public class OrmException extends Exception {
	public OrmException() {
		super();
	}

	public OrmException(String detailMessage) {
		super(detailMessage);
	}

	public OrmException(Throwable throwable) {
		super(throwable);
	}

	public OrmException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
