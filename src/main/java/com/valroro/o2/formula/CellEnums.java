package com.valroro.o2.formula;

/**
 * Enum container.
 */
public interface CellEnums {
	/**
	 * The hint a function's result-type check (FunctionBase.resultType and the names it passes on
	 * to) is given beside its arguments; the functions only hand it on.
	 */
	enum Options {
	}

	enum CellType {
		_ct_number,
		_ct_error_value,
		_ct_text,
		_ct_empty,
		_ct_invalid,
		_ct_logical
	}

	enum CfrType {
		_cfrtpt_none,
		_cfrtpt_last7days,
		_cfrtpt_lastmonth,
		_cfrtpt_lastweek,
		_cfrtpt_nextmonth,
		_cfrtpt_nextweek,
		_cfrtpt_thismonth,
		_cfrtpt_thisweek,
		_cfrtpt_today,
		_cfrtpt_tomorrow,
		_cfrtpt_yesterday
	}

	enum DataType {
		_dt_general,
		_dt_date,
		_dt_time,
		_dt_number,
		_dt_accounting,
		_dt_currency,
		_dt_percentage,
		_dt_text,
		_dt_custom,
		_dt_invalid,
		_dt_scientific,
		_dt_fraction,
		_dt_special
	}

	enum DisplayMode {
		_dbap_auto
	}

	enum FillPattern {
		_spt_solid,
		_spt_none,
		_spt_darkDown,
		_spt_darkGray,
		_spt_darkGrid,
		_spt_darkHorizontal,
		_spt_darkTrellis,
		_spt_darkUp,
		_spt_darkVertical,
		_spt_gray0625,
		_spt_gray125,
		_spt_lightDown,
		_spt_lightGray,
		_spt_lightGrid,
		_spt_lightHorizontal,
		_spt_lightTrellis,
		_spt_lightUp,
		_spt_lightVertical,
		_spt_mediumGray
	}

	enum FormulaType {
		_formula_type_array,
		_formula_type_shared,
		_formula_type_data_table,
		_formula_type_normal
	}
}
