package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with FunctionTypes are
 * inherited from there, so each family stays one type.
 */
public interface WorksheetEnums extends FunctionTypes {
	enum DisplayTypeMode {
		_cct_leave_display_type__unsupported
	}
}
