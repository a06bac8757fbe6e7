package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with LayerPlacement, LayoutEnums are
 * inherited from there, so each family stays one type.
 */
public interface DrawingLayout extends com.valroro.o2.document.LayerPlacement, LayoutEnums {
	enum HorizontalRelTo {
		_dhrt_invalid
	}

	enum VerticalRelTo {
		_dvrt_invalid
	}

	enum WidthType {
		_dwt_absolute
	}

	enum WrapTextType {
		_dwtt_none
	}
}
