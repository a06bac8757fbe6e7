/*
 * Checked base exception for the crypto code; each constructor passes its message and cause
 * straight to Exception.
 */
package com.bradarex.mobile.crypto;

public class CryptoException extends Exception {

	public CryptoException(String message, Throwable t) {
		super(message, t);
	}

	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(Exception ex) {
		super(ex);
	}

}
