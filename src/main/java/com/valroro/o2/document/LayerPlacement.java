package com.valroro.o2.document;

/**
 * Enum container.
 */
public interface LayerPlacement {
	enum HeightType {
		_dht_percentage,
		_dht_absolute
	}

	enum HorizontalAlignment {
		_dha_percentage,
		_dha_absolute,
		_dha_invalid
	}

	enum HorizontalRelativeTo {
		_dhrt_invalid
	}

	enum VerticalAlignment {
		_dva_percentage,
		_dva_absolute,
		_dva_invalid
	}

	enum VerticalRelativeTo {
		_dvrt_invalid
	}

	enum WidthType {
		_dwt_percentage,
		_dwt_absolute
	}
}
