package com.valroro.o2.model.format;

/**
 * Enum container. Nested enums it shares with Constants are
 * inherited from there, so each family stays one type.
 */
public interface FormatTypes extends com.valroro.datetime.Constants {
	enum DateFormat {
		_dft_invalid_
	}

	enum TimeFormat {
		_tft_invalid_
	}
}
