package com.valroro.o2.formula.xml;

/**
 * Enum container.
 */
public interface SimpleTypes {
	enum OnOff {
		_invalid_bool,
		_true
	}

	/** ST_LineEndType: the decoration at the head or tail of a line. */
	enum LineEndType {
		_none,
		_triangle,
		_stealth,
		_diamond,
		_oval,
		_arrow
	}
}
