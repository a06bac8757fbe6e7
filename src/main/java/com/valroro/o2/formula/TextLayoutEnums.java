package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with FillEnums, TextEnums are
 * inherited from there, so each family stays one type.
 */
public interface TextLayoutEnums extends FillEnums, TextEnums {
	enum FillType {
		_ft_gradient
	}

	enum TextAlignment {
		_ta_left
	}
}
