/*
 * Declares one nested enum type holding a single constant.
 */
package com.valroro.o2.formula.io;

/**
 * Enum container.
 */
public interface BooleanTypes {
	/**
	 * A one-constant enum; this file declares nothing else.
	 */
	enum OptionalBool {
		_invalid_bool
	}
}
