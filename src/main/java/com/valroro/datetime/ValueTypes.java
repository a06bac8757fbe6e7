/*
 * Holds one nested enum, Copy, with a single constant.
 */
package com.valroro.datetime;

/**
 * Enum container.
 */
public interface ValueTypes {
	enum Copy {
		_invalid_bool
	}
}
