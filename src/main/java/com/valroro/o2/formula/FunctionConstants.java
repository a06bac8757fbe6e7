package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with FunctionTypes are
 * inherited from there, so each family stays one type.
 */
public interface FunctionConstants extends FunctionTypes {
	enum WorksheetError {
		_wse_invalid_number,
		_wse_invalid_value
	}
}
