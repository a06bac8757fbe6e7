package com.valroro.o2.formula.attributes;

/**
 * Enum container. Nested enums it shares with Constants are
 * inherited from there, so each family stays one type.
 */
public interface DrawingEnums extends com.valroro.datetime.Constants {
	enum BoolValue {
		_invalid_bool
	}
}
