package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with ShapeTypes, TextEnums are
 * inherited from there, so each family stays one type.
 */
public interface DrawingTypes extends ShapeTypes, TextEnums {
	enum BarShapeType {
		_bt_bar,
		_bt_cone,
		_bt_cylinder,
		_bt_pyramid
	}

	enum SizeType {
		_st_auto,
		_st_cust,
		_st_percent,
		_st_pos,
		_st_val
	}

	enum TextWrapSide {
		_dwtt_none,
		_dwtt_both_sides,
		_dwtt_largest,
		_dwtt_left,
		_dwtt_right
	}
}
