package com.bradarex.mobile.crypto;

/**
 * Wraps the exceptions thrown by crypto operations
 */
public class CryptoOperationException extends CryptoException {

	/**
	 * The message is upper-cased here, while the one-argument form keeps it as given.
	 */
	public CryptoOperationException(String message, Throwable throwable) {
		super(message.toUpperCase(), throwable);
	}

	public CryptoOperationException(String message) {
		super(message);
	}

}
