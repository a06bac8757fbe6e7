package com.valroro.layout;

/**
 * The text style attribute a StyleRun sets.
 */
public enum StyleKey {
	_bold,
	_italic,
	_underline,
	_underline_color,
	_script_style,
	_strikethrough,
	_small_caps,
	_font_name_index,
	_font_size,
	_text_color,
	_text_highlight,
	_gradient,
	_shadow,
	_run_delegate
}
