package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with FunctionEnums, FunctionTypes are
 * inherited from there, so each family stays one type.
 */
public interface AnchorEnums extends FunctionEnums, FunctionTypes {
	enum RangeMode {
		_wr_rows
	}
}
