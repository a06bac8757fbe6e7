/*
 * Nested enums for a layer's width and height types, percentage or absolute, and its horizontal
 * and vertical reference.
 */
package com.valroro.o2.document;

/**
 * Enum container.
 */
public interface LayerPlacement {
	enum HeightType {
		_dht_percentage,
		_dht_absolute
	}

	enum HorizontalRelativeTo {
		_dhrt_invalid
	}

	enum VerticalRelativeTo {
		_dvrt_invalid
	}

	enum WidthType {
		_dwt_percentage,
		_dwt_absolute
	}
}
