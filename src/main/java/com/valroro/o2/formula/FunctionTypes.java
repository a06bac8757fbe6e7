/*
 * Declares the enum families used by the formula functions: argument matching, function groups,
 * function ids and error results. Alongside them is Point2, a mutable slot in which an argument
 * check records its error. WseResult is the only family with explicit integer codes, and getCode
 * and fromCode convert between a constant and its code in both directions. The other enums carry
 * only their declaration order.
 */
package com.valroro.o2.formula;

/**
 * Enum container.
 */
public interface FunctionTypes {
	enum ArgMatch {
		_faes_use,
		_faes_lookup_strict,
		_faes_lookup,
		_faes_invalid
	}

	/**
	 * ArgMatchMode._faes_lookup_strict is a different constant from ArgMatch._faes_lookup_strict,
	 * and the ordinals differ as well (0 here, 1 in ArgMatch).
	 */
	enum ArgMatchMode {
		_faes_lookup_strict
	}

	/**
	 * These three ordinals (0, 1, 2) equal the codes of the same-named WseResult constants. So
	 * WseResult.fromCode(ErrorCode.ordinal()) gives the matching WseResult for each of them.
	 */
	enum ErrorCode {
		_wse_invalid_value,
		_wse_no_error,
		_wse_invalid_number
	}

	enum FunctionGroup {
		_fng_general,
		_fng_mathematics,
		_fng_string,
		_fng_trignometry,
		_fng_base_conversion,
		_fng_logical,
		_fng_date_time,
		_fng_finantial,
		_fng_lookup_and_reference,
		_fng_engineering,
		_fng_statistics,
		_fng_not_implemented
	}

	enum FunctionId {
		_fn_bin2dec,
		_fn_bin2hex,
		_fn_bin2oct,
		_fn_dec2bin,
		_fn_dec2hex,
		_fn_dec2oct,
		_fn_hex2bin,
		_fn_hex2oct,
		_fn_exact,
		_fn_hex2dec,
		_fn_index,
		_fn_int,
		_fn_is_blank,
		_fn_is_err,
		_fn_is_error,
		_fn_oct2bin,
		_fn_oct2dec,
		_fn_oct2hex,
		_fn_radians,
		_fn_rand,
		_fn_round_up,
		_fn_trim,
		_fn_true,
		_fn_trunc,
		_fn_type,
		_fn_abs,
		_fn_acos,
		_fn_acosh,
		_fn_asin,
		_fn_asinh,
		_fn_atan,
		_fn_atanh,
		_fn_besseli,
		_fn_besselj,
		_fn_besselk,
		_fn_bessely,
		_fn_columns,
		_fn_cos,
		_fn_cosh,
		_fn_coupdaybs,
		_fn_coupdays,
		_fn_coupdaysnc,
		_fn_coupncd,
		_fn_coupnum,
		_fn_couppcd,
		_fn_even,
		_fn_exp,
		_fn_factorial,
		_fn_log_10,
		_fn_natural_log,
		_fn_odd,
		_fn_round,
		_fn_rows,
		_fn_sin,
		_fn_sinh,
		_fn_sqrt,
		_fn_stdevpa,
		_fn_tan,
		_fn_tanh,
		_fn_vlookup,
		_fn_xnpv,
		_fn_weekday,
		_fn_weeknum,
		_fn_nper,
		_fn_npv,
		_fn_irr,
		_fn_xirr,
		_fn_if,
		_fn_if_error,
		_fn_lower,
		_fn_pv,
		_fn_choose,
		_fn_clean,
		_fn_code,
		_fn_search,
		_fn_second,
		_fn_degrees,
		_fn_error_type,
		_fn_large,
		_fn_left,
		_fn_false,
		_fn_fv,
		_fn_len,
		_fn_rankavg,
		_fn_hlookup,
		_fn_ceiling,
		_fn_days360,
		_fn_floor,
		_fn_rank,
		_fn_rankeq,
		_fn_stdev,
		_fn_var,
		_fn_yearfrac,
		_fn_accrintm,
		_fn_address,
		_fn_and,
		_fn_averagea,
		_fn_combin,
		_fn_correl,
		_fn_count,
		_fn_counta,
		_fn_countblank,
		_fn_countif,
		_fn_countifs,
		_fn_date,
		_fn_date_dif,
		_fn_date_value,
		_fn_day,
		_fn_edate,
		_fn_eomonth,
		_fn_find,
		_fn_hour,
		_fn_ipmt,
		_fn_match,
		_fn_max,
		_fn_maxa,
		_fn_median,
		_fn_mid,
		_fn_min,
		_fn_mina,
		_fn_minute,
		_fn_minverse,
		_fn_mmult,
		_fn_mode,
		_fn_mround,
		_fn_n,
		_fn_na,
		_fn_normdist,
		_fn_not,
		_fn_now,
		_fn_offset,
		_fn_or,
		_fn_permut,
		_fn_power,
		_fn_ppmt,
		_fn_product,
		_fn_proper,
		_fn_rate,
		_fn_right,
		_fn_round_down,
		_fn_sign,
		_fn_small,
		_fn_stdeva,
		_fn_stdevp,
		_fn_sum,
		_fn_sumif,
		_fn_sumifs,
		_fn_sumproduct,
		_fn_t,
		_fn_text,
		_fn_time,
		_fn_upper,
		_fn_vara,
		_fn_varp,
		_fn_varpa,
		_fn_year,
		_fn_char,
		_fn_modulus,
		_fn_month,
		_fn_average,
		_fn_concatenate,
		_fn_pi
	}

	enum WseResult {
		/**
		 * Code 0 is also what fromCode returns for any unknown code, so a result of
		 * _wse_invalid_value cannot show whether the input code was 0 or unrecognized.
		 */
		_wse_invalid_value(0),
		_wse_no_error(1),
		_wse_invalid_number(2),
		_wse_invalid_ref(3),
		_wse_n_a(4),
		_wse_div_by_zero(5),
		_wse_circular_reference(6),
		_wse_invalid_args(7),
		_wse_name(8),
		_wse_invalid_date(9),
		_wse_getting_data(10),
		_wse_null(11);

		/**
		 * Set once per constant. It currently equals the constant's ordinal, but fromCode matches
		 * on this field rather than on ordinal(), so reordering the constants keeps code
		 * conversions unchanged.
		 */
		private final int code;

		WseResult(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		/** An unknown code gives _wse_invalid_value. */
		public static WseResult fromCode(int code) {
			// Linear scan over the twelve constants. For example, fromCode(8) returns _wse_name,
			// while fromCode(12) or fromCode(-1) matches nothing and falls through to the default.
			for (WseResult each : values()) {
				if (each.code == code) {
					return each;
				}
			}
			return _wse_invalid_value;
		}
	}

	/** The error result one argument check gives a function: _wse_no_error while all is well. */
	class Point2
	{
		/**
		 * Starts at _wse_no_error. setResult, setError, set, setValue and report all overwrite
		 * this field without looking at its current value, so a later call replaces an error
		 * stored earlier.
		 */
		private WseResult result = WseResult._wse_no_error;

		public WseResult getResult()
		{
			return result;
		}

		public void setResult(WseResult result)
		{
			this.result = result;
		}

		public void setError(WseResult error)
		{
			this.result = error;
		}

		public void set(WseResult result)
		{
			this.result = result;
		}

		public void setValue(WseResult result)
		{
			this.result = result;
		}

		public void report(WseResult result)
		{
			this.result = result;
		}

		public WseResult get()
		{
			return result;
		}
	}
}
