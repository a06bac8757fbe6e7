/*
 * Lists the outcomes of a spreadsheet action check: allowed, or refused for one of four reasons.
 */
package com.valroro.o2.formula;

/**
 * Enum container.
 */
public interface SheetPolicy {
	enum ActionResult {
		_spreadsheet_action_allowed,
		_spreadsheet_action_not_allowed_protected,
		_spreadsheet_action_not_allowed_pivot_table,
		_spreadsheet_action_not_allowed_array,
		_spreadsheet_action_not_allowed_table
	}
}
