package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with CellEnums are
 * inherited from there, so each family stays one type.
 */
public interface CellTypes extends CellEnums {
	enum DisplayType {
		_dt_general,
		_dt_currency,
		_dt_custom,
		_dt_number,
		_dt_special,
		_dt_text,
		_dt_time
	}

	enum FormatProperty {
		_fpt_display_type_,
		_fpt_fill_foreground_color,
		_fpt_bold,
		_fpt_currency_code,
		_fpt_h_align,
		_fpt_italic,
		_fpt_text_color,
		_fpt_thousand_separator,
		_fpt_underline,
		_fpt_v_align,
		_fpt_wrap,
		_fpt_date_time_format,
		_fpt_decimal_places,
		_fpt_locked,
		_fpt_negative_style,
		_fpt_font_name,
		_fpt_font_size
	}

	enum ValueType {
		_ct_number,
		_ct_error_value,
		_ct_text
	}
}
