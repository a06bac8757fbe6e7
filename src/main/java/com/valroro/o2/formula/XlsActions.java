/*
 * Declares one nested enum type holding a single constant.
 */
package com.valroro.o2.formula;

/**
 * Enum container.
 */
public interface XlsActions {
	/**
	 * A one-constant enum; no other code in this file uses it.
	 */
	enum Type {
		_xls_action_move_cells
	}
}
