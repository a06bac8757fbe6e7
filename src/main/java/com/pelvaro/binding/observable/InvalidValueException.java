/*
 * Thrown by NonNullValue when null is given.
 */
package com.pelvaro.binding.observable;

public class InvalidValueException extends RuntimeException {

	public InvalidValueException(String message) {
		super(message);
	}

}
