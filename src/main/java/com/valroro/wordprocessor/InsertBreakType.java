package com.valroro.wordprocessor;

/**
 * What WordprocessorView.insertBreak puts at the cursor.
 */
public enum InsertBreakType {
	_bt_tab,
	_bt_tab_stop,
	_bt_page_break,
	_bt_column_break,
	_bt_section_break_continuous,
	_bt_section_break_next_page
}
