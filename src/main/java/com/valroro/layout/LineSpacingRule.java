package com.valroro.layout;

/**
 * How a paragraph's line spacing amount is applied.
 */
public enum LineSpacingRule {
	_multiplier,
	_exactly,
	_at_least
}
