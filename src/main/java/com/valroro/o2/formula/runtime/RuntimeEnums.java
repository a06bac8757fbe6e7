/*
 * Declares one nested enum type holding a single constant.
 */
package com.valroro.o2.formula.runtime;

/**
 * Enum container.
 */
public interface RuntimeEnums {
	/**
	 * A one-constant enum; this file declares nothing else.
	 */
	enum TriBool {
		_invalid_bool
	}
}
