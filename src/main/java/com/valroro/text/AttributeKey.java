package com.valroro.text;

/**
 * The character attributes an {@link AttributedString} can carry. The value type of each is given
 * beside it.
 */
public enum AttributeKey {
	_font_size,         // Float, points
	_font_name_index,   // Integer, index in the layout's font list
	_text_color,        // Integer, ARGB
	_text_highlight,    // Integer, ARGB
	_bold,              // Boolean
	_italic,            // Boolean
	_underline,         // Integer, underline style code
	_underline_color,   // Integer, ARGB
	_script_style,      // Integer, super/subscript code
	_strikethrough,     // Integer, strike style code
	_gradient,          // the gradient fill of the text
	_shadow,            // the shadow of the text
	_small_caps,        // Boolean
	_run_delegate       // the RunDelegate that measures and draws the character instead of the font
}
