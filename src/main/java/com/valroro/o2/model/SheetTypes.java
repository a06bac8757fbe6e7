package com.valroro.o2.model;

/**
 * Enum container. Nested enums it shares with CellEnums, SheetEnums are
 * inherited from there, so each family stays one type.
 */
public interface SheetTypes extends com.valroro.o2.formula.CellEnums, com.valroro.o2.formula.SheetEnums {
	enum EditResult {
		_spreadsheet_action_allowed
	}
}
