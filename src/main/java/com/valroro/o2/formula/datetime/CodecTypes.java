/*
 * Declares one nested enum type holding a single constant.
 */
package com.valroro.o2.formula.datetime;

/**
 * Enum container.
 */
public interface CodecTypes {
	/**
	 * A one-constant enum; this file declares nothing else.
	 */
	enum BoolState {
		_invalid_bool
	}
}
