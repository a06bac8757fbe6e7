package com.valroro.o2.formula.xml;

/**
 * Enum container.
 */
public interface SimpleTypes {
	enum OnOff {
		_invalid_bool,
		_true
	}
}
