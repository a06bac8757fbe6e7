package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with LayerPlacement, LayoutEnums are
 * inherited from there, so each family stays one type.
 */
public interface ChartStockSeries extends com.valroro.o2.document.LayerPlacement, LayoutEnums {
	enum WidthType {
		_dwt_absolute,
		_dwt_percentage
	}
}
