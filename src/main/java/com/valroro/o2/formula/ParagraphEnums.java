package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with TextEnums are
 * inherited from there, so each family stays one type.
 */
public interface ParagraphEnums extends TextEnums {
	enum LineSpacingType {
		_line_spacing_multiplier
	}
}
