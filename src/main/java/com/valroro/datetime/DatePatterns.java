/*
 * Builds grammar rule trees that recognize date and time text. buildDatePattern assembles numeric
 * day, month and year shapes joined by the separators held in ArchiveCodec. buildSystemDatePattern
 * passes the short and long format strings to appendFormatPattern, which turns each one into a
 * list of component and literal-character rules. buildTimePattern assembles colon-separated hour,
 * minute and second shapes with an optional AM/PM suffix. Each builder wires child rules into
 * parents, releases its local child handles, and returns the root alternatives rule carrying a
 * parser set through setFormat. isAtEnd peeks for remaining non-space input without moving the
 * reader.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Has no instance state; every method here is static, and each builder returns a freshly built
 * rule tree per call.
 */
public class DatePatterns extends BaseValue {

	public DatePatterns() {
	}

	/**
	 * Builds SYSTEM_DATE as a choice between two list rules, SYSTEM_DATE_SHORT_CONST then
	 * SYSTEM_DATE_LONG_CONST, whose contents come from the short and long format strings that
	 * ArchiveCodec returns at call time.
	 */
	public static GrammarRule buildSystemDatePattern() {
		/* [SYSTEM_DATE ::= SYSTEM_DATE_SHORT_CONST | SYSTEM_DATE_LONG_CONST]. */
		GrammarRule _DR_system_date = new GrammarRule(new MutableString("SYSTEM_DATE"), Constants.kinds._bnf_alternatives, true);
		_DR_system_date.setFormat(new NumberFormatParser());
		/* [SYSTEM_DATE_SHORT_CONST] is built from the short date format. */
		GrammarRule _DR_system_date_short = new GrammarRule(new MutableString("SYSTEM_DATE_SHORT_CONST"), Constants.kinds._bnf_list, false);
		/* [SYSTEM_DATE_LONG_CONST] is built from the long date format. */
		GrammarRule _DR_system_date_long = new GrammarRule(new MutableString("SYSTEM_DATE_LONG_CONST"), Constants.kinds._bnf_list, false);
		// Both children are attached while still empty; appendFormatPattern fills them afterwards
		// through these same handles.
		_DR_system_date.addRule(_DR_system_date_short, Constants.quantifiers._bnf_one, true, true);
		_DR_system_date.addRule(_DR_system_date_long, Constants.quantifiers._bnf_one, true, true);
		MutableString _short_pattern = ArchiveCodec.getShortDatePattern();
		MutableString _long_pattern = ArchiveCodec.getLongDatePattern();
		// Each format string becomes a sequence of components and literal chars; if
		// appendFormatPattern stops early, that list keeps only what was appended before the point
		// where the scan stopped.
		DatePatterns.appendFormatPattern(_short_pattern, _DR_system_date_short);
		DatePatterns.appendFormatPattern(_long_pattern, _DR_system_date_long);
		// The local handles are released only after appendFormatPattern is done using them.
		if (_DR_system_date_short != null) {
			_DR_system_date_short.release();
		}
		if (_DR_system_date_long != null) {
			_DR_system_date_long.release();
		}
		return _DR_system_date;
	}

	/**
	 * Builds DATE as a choice of numeric shapes joined by ArchiveCodec.dateSeparator, the same
	 * shapes joined by ArchiveCodec.dashSeparator when that is set, and, when extended is true, a
	 * bare four-digit year or a bare day. With dateSeparator '/', the text 5/11/24 fits
	 * DATE_DMY_1_CONST as DAY 5, MONTH 11 and YEAR through YEAR_2, while 2024/11/5 fits
	 * DATE_YDM_1_CONST.
	 */
	public static GrammarRule buildDatePattern(boolean extended) {
		/* [DATE ::= DATE_DMY_1_CONST
			| DATE_YDM_1_CONST
			| DATE_DM_1_CONST]. */
		GrammarRule _DR_date = new GrammarRule(new MutableString("DATE"), Constants.kinds._bnf_alternatives, true);
		/* [DATE_DMY_1_CONST ::= DAY dateSeparator MONTH dateSeparator YEAR]. */
		GrammarRule _DR_date_dmy_1_const = new GrammarRule(new MutableString("DATE_DMY_1_CONST"), Constants.kinds._bnf_list, false);
		/* [DATE_YDM_1_CONST ::= YEAR_4 dateSeparator MONTH dateSeparator DAY]. */
		GrammarRule _DR_date_ydm_1_const = new GrammarRule(new MutableString("DATE_YDM_1_CONST"), Constants.kinds._bnf_list, false);
		/* [DATE_DM_1_CONST ::= DAY dateSeparator MONTH]. */
		GrammarRule _DR_date_dm_1_const = new GrammarRule(new MutableString("DATE_DM_1_CONST"), Constants.kinds._bnf_list, false);
		/* [DAY ::= ['0'-'9'] DAY_1?]. */
		GrammarRule _DR_day = new GrammarRule(new MutableString("DAY"), Constants.kinds._bnf_list, false);
		/* [DAY_1 ::= ['0'-'9']]. */
		GrammarRule _DR_day_1 = new GrammarRule(new MutableString("DAY_1"), Constants.kinds._bnf_single, false);
		/* [MONTH ::= ['0'-'9'] MONTH_1?]. */
		GrammarRule _DR_month = new GrammarRule(new MutableString("MONTH"), Constants.kinds._bnf_list, false);
		/* [MONTH_1 ::= ['0'-'9']]. */
		GrammarRule _DR_month_1 = new GrammarRule(new MutableString("MONTH_1"), Constants.kinds._bnf_single, false);
		/* [YEAR ::= YEAR_4 | YEAR_2 | YEAR_1]. */
		GrammarRule _DR_year = new GrammarRule(new MutableString("YEAR"), Constants.kinds._bnf_alternatives, false);
		/* [YEAR_4 ::= ['0'-'9'] ['0'-'9'] ['0'-'9'] ['0'-'9']]. */
		GrammarRule _DR_year_4 = new GrammarRule(new MutableString("YEAR_4"), Constants.kinds._bnf_list, false);
		/* [YEAR_2 ::= ['0'-'9'] ['0'-'9']]. */
		GrammarRule _DR_year_2 = new GrammarRule(new MutableString("YEAR_2"), Constants.kinds._bnf_list, false);
		/* [YEAR_1 ::= ['0'-'9']]. */
		GrammarRule _DR_year_1 = new GrammarRule(new MutableString("YEAR_1"), Constants.kinds._bnf_list, false);
		// Alternatives are added in this order: day first, four-digit year first, then day and
		// month with no year.
		_DR_date.addRule(_DR_date_dmy_1_const, Constants.quantifiers._bnf_one, true, true);
		_DR_date.addRule(_DR_date_ydm_1_const, Constants.quantifiers._bnf_one, true, true);
		_DR_date.addRule(_DR_date_dm_1_const, Constants.quantifiers._bnf_one, true, true);
		// The DateFieldParser is set on the root DATE rule only; no child rule gets a format in
		// this method.
		_DR_date.setFormat(new DateFieldParser());
		// The DAY, MONTH and YEAR objects wired here are the same instances reused by the other
		// shapes below, so changing one, such as its digit count, changes every shape that uses
		// it.
		_DR_date_dmy_1_const.addRule(_DR_day, Constants.quantifiers._bnf_one, true, true);
		_DR_date_dmy_1_const.addChar(ArchiveCodec.dateSeparator, true);
		_DR_date_dmy_1_const.addRule(_DR_month, Constants.quantifiers._bnf_one, true, true);
		_DR_date_dmy_1_const.addChar(ArchiveCodec.dateSeparator, true);
		_DR_date_dmy_1_const.addRule(_DR_year, Constants.quantifiers._bnf_one, true, true);
		// This shape starts with YEAR_4 directly rather than YEAR, so only a four-digit leading
		// year fits; MONTH and then DAY follow it.
		_DR_date_ydm_1_const.addRule(_DR_year_4, Constants.quantifiers._bnf_one, true, true);
		_DR_date_ydm_1_const.addChar(ArchiveCodec.dateSeparator, true);
		_DR_date_ydm_1_const.addRule(_DR_month, Constants.quantifiers._bnf_one, true, true);
		_DR_date_ydm_1_const.addChar(ArchiveCodec.dateSeparator, true);
		_DR_date_ydm_1_const.addRule(_DR_day, Constants.quantifiers._bnf_one, true, true);
		_DR_date_dm_1_const.addRule(_DR_day, Constants.quantifiers._bnf_one, true, true);
		_DR_date_dm_1_const.addChar(ArchiveCodec.dateSeparator, true);
		_DR_date_dm_1_const.addRule(_DR_month, Constants.quantifiers._bnf_one, true, true);
		// DAY is one digit followed by an optional second digit through DAY_1, so both 7 and 07
		// fit; only the digit count is constrained, so 45 fits as well.
		_DR_day.addRange('0', '9', true);
		_DR_day.addRule(_DR_day_1, Constants.quantifiers._bnf_zero_or_one, true, true);
		_DR_day_1.addRange('0', '9', false);
		_DR_month.addRange('0', '9', true);
		_DR_month.addRule(_DR_month_1, Constants.quantifiers._bnf_zero_or_one, true, true);
		_DR_month_1.addRange('0', '9', false);
		// YEAR lists its four-, two- and one-digit forms in that order.
		_DR_year.addRule(_DR_year_4, Constants.quantifiers._bnf_one, true, true);
		_DR_year.addRule(_DR_year_2, Constants.quantifiers._bnf_one, true, true);
		_DR_year.addRule(_DR_year_1, Constants.quantifiers._bnf_one, true, true);
		// YEAR_4 passes true for its first digit only and false for the other three, the same
		// split used between DAY's first digit and DAY_1.
		_DR_year_4.addRange('0', '9', true);
		_DR_year_4.addRange('0', '9', false);
		_DR_year_4.addRange('0', '9', false);
		_DR_year_4.addRange('0', '9', false);
		_DR_year_2.addRange('0', '9', true);
		_DR_year_2.addRange('0', '9', false);
		_DR_year_1.addRange('0', '9', true);
		// The dash-joined shapes are built only when dashSeparator is not '\0'; they reuse the
		// shared DAY, MONTH, YEAR and YEAR_4 rules and are added after the three dateSeparator
		// shapes.
		if (ArchiveCodec.dashSeparator != '\0') {
			/* [DATE_DMY_2_CONST ::= DAY dashSeparator MONTH dashSeparator YEAR]. */
			GrammarRule _DR_date_dmy_2_const = new GrammarRule(new MutableString("DATE_DMY_2_CONST"), Constants.kinds._bnf_list, false);
			/* [DATE_YDM_2_CONST ::= YEAR_4 dashSeparator MONTH dashSeparator DAY]. */
			GrammarRule _DR_date_ydm_2_const = new GrammarRule(new MutableString("DATE_YDM_2_CONST"), Constants.kinds._bnf_list, false);
			/* [DATE_DM_2_CONST ::= DAY dashSeparator MONTH]. */
			GrammarRule _DR_date_dm_2_const = new GrammarRule(new MutableString("DATE_DM_2_CONST"), Constants.kinds._bnf_list, false);
			_DR_date.addRule(_DR_date_dmy_2_const, Constants.quantifiers._bnf_one, true, true);
			_DR_date.addRule(_DR_date_ydm_2_const, Constants.quantifiers._bnf_one, true, true);
			_DR_date.addRule(_DR_date_dm_2_const, Constants.quantifiers._bnf_one, true, true);
			_DR_date_dmy_2_const.addRule(_DR_day, Constants.quantifiers._bnf_one, true, true);
			_DR_date_dmy_2_const.addChar(ArchiveCodec.dashSeparator, true);
			_DR_date_dmy_2_const.addRule(_DR_month, Constants.quantifiers._bnf_one, true, true);
			_DR_date_dmy_2_const.addChar(ArchiveCodec.dashSeparator, true);
			_DR_date_dmy_2_const.addRule(_DR_year, Constants.quantifiers._bnf_one, true, true);
			_DR_date_ydm_2_const.addRule(_DR_year_4, Constants.quantifiers._bnf_one, true, true);
			_DR_date_ydm_2_const.addChar(ArchiveCodec.dashSeparator, true);
			_DR_date_ydm_2_const.addRule(_DR_month, Constants.quantifiers._bnf_one, true, true);
			_DR_date_ydm_2_const.addChar(ArchiveCodec.dashSeparator, true);
			_DR_date_ydm_2_const.addRule(_DR_day, Constants.quantifiers._bnf_one, true, true);
			_DR_date_dm_2_const.addRule(_DR_day, Constants.quantifiers._bnf_one, true, true);
			_DR_date_dm_2_const.addChar(ArchiveCodec.dashSeparator, true);
			_DR_date_dm_2_const.addRule(_DR_month, Constants.quantifiers._bnf_one, true, true);
			// These three handles are released inside the block because they are declared in it.
			if (_DR_date_dmy_2_const != null) {
				_DR_date_dmy_2_const.release();
			}
			if (_DR_date_ydm_2_const != null) {
				_DR_date_ydm_2_const.release();
			}
			if (_DR_date_dm_2_const != null) {
				_DR_date_dm_2_const.release();
			}
		}
		// With extended set, DATE also accepts a lone four-digit year (DATE_Y_CONST) or a lone DAY
		// (DATE_D_CONST), added last among the alternatives.
		if (extended) {
			/* [DATE_Y_CONST ::= YEAR_4]. */
			GrammarRule _DR_date_y_const = new GrammarRule(new MutableString("DATE_Y_CONST"), Constants.kinds._bnf_list, false);
			/* [DATE_D_CONST ::= DAY]. */
			GrammarRule _DR_date_d_const = new GrammarRule(new MutableString("DATE_D_CONST"), Constants.kinds._bnf_list, false);
			_DR_date.addRule(_DR_date_y_const, Constants.quantifiers._bnf_one, true, true);
			_DR_date.addRule(_DR_date_d_const, Constants.quantifiers._bnf_one, true, true);
			_DR_date_y_const.addRule(_DR_year_4, Constants.quantifiers._bnf_one, true, true);
			_DR_date_d_const.addRule(_DR_day, Constants.quantifiers._bnf_one, true, true);
			if (_DR_date_y_const != null) {
				_DR_date_y_const.release();
			}
			if (_DR_date_d_const != null) {
				_DR_date_d_const.release();
			}
		}
		// Shared rules are released only here, after every shape that references them has been
		// wired, including the optional dash and extended shapes.
		if (_DR_date_dmy_1_const != null) {
			_DR_date_dmy_1_const.release();
		}
		if (_DR_date_ydm_1_const != null) {
			_DR_date_ydm_1_const.release();
		}
		if (_DR_date_dm_1_const != null) {
			_DR_date_dm_1_const.release();
		}
		if (_DR_day != null) {
			_DR_day.release();
		}
		if (_DR_day_1 != null) {
			_DR_day_1.release();
		}
		if (_DR_month != null) {
			_DR_month.release();
		}
		if (_DR_month_1 != null) {
			_DR_month_1.release();
		}
		if (_DR_year != null) {
			_DR_year.release();
		}
		if (_DR_year_4 != null) {
			_DR_year_4.release();
		}
		if (_DR_year_2 != null) {
			_DR_year_2.release();
		}
		if (_DR_year_1 != null) {
			_DR_year_1.release();
		}
		return _DR_date;
	}

	/**
	 * Scans a format string once. It appends to contentRule one component rule per brace field,
	 * and one char rule per other character outside braces except space and '}'. Fields are {d..},
	 * {m..} and {y..}. For example, {dd}.{mm}.{yyyy} yields a DAY and a MONTH of exactly two
	 * digits each, two '.' chars, and a four-digit YEAR. A malformed field stops the scan with a
	 * plain return, keeping whatever was already appended.
	 */
	public static void appendFormatPattern(MutableString pattern, GrammarRule contentRule) {
		GrammarRule _DR_date_component;
		boolean _bool_is_upper;
		int _int_pos = 0, _int_cpos, _int_len = ArchiveCodec.lengthOf2(pattern);
		char _char_text = '\0';
		while (_int_pos < _int_len) {
			_char_text = ArchiveCodec.charAt2(pattern, _int_pos);
			// An opening brace starts a field; the letter right after any run of braces picks the
			// field's kind.
			if (_char_text == '{') {
				++_int_pos;
				// A brace at the very end of the pattern ends the scan with nothing added for it.
				if (_int_pos >= _int_len) {
					return;
				}
				_char_text = ArchiveCodec.charAt2(pattern, _int_pos);
				/* skip repeated opening braces */
				while (_char_text == '{') {
					++_int_pos;
					if (_int_pos >= _int_len) {
						return;
					}
					_char_text = ArchiveCodec.charAt2(pattern, _int_pos);
				}
				/* the pattern is enclosed in a pair of braces */
				if ((_char_text == 'd') || (_char_text == 'D')) {
					// Letter case comes from the first letter of the run only, so {Ddd} and {DDD}
					// both produce uppercase names.
					_bool_is_upper = (_char_text == 'D');
					_int_cpos = 1;
					// Counts the run of d/D letters; the loop leaves _int_pos on the first other
					// character, or on _int_len if the run reaches the end of the pattern.
					while (++_int_pos < _int_len) {
						_char_text = ArchiveCodec.charAt2(pattern, _int_pos);
						if ((_char_text != 'd') && (_char_text != 'D')) {
							break;
						}
						_int_cpos += 1;
					}
					// One or two letters give a numeric DAY: {d} makes the second digit optional,
					// {dd} makes it required.
					if (_int_cpos < 3) {
						// use number
						_DR_date_component = new GrammarRule(new MutableString("DAY"), Constants.kinds._bnf_list, false);
						_DR_date_component.addRange('0', '9', true);
						GrammarRule _DR_day_1 = new GrammarRule(new MutableString("DAY_1"), Constants.kinds._bnf_single, false);
						_DR_day_1.addRange('0', '9', false);
						_DR_date_component.addRule(_DR_day_1, (_int_cpos == 2) ? Constants.quantifiers._bnf_one : Constants.quantifiers._bnf_zero_or_one, true, true);
						if (_DR_day_1 != null) {
							_DR_day_1.release();
						}
					} else if (_int_cpos < 5) {
						// Three or four letters give WEEK_DAY, a choice of seven literal names for
						// indexes 1 to 7: short names for ddd, long names for dddd.
						_DR_date_component = new GrammarRule(new MutableString("WEEK_DAY"), Constants.kinds._bnf_alternatives, true);
						for (int i = 1; i <= 7; i++) {
							MutableString _str_day;
							if (_int_cpos == 3) {
								/* [ddd] */
								_str_day = ArchiveCodec.shortDayName(i);
							} else {
								/* [dddd] */
								_str_day = ArchiveCodec.longDayName(i);
							}
							if (_bool_is_upper) {
								_DR_date_component.addLiteral(_str_day.uppercased());
							} else {
								_DR_date_component.addLiteral(_str_day);
							}
							// Each name string is released once its literal has been added.
							if (_str_day != null) {
								_str_day.release();
							}
						}
					} else {
						// Five or more letters abandon the rest of the pattern without attaching
						// anything for this field.
						return;
					}
					// The field must close with '}' right after the run; if the run ended at the
					// pattern's end, _char_text still holds the last d, so the scan stops and the
					// built rule is not attached.
					if (_char_text != '}') {
						return;
					} else {
						contentRule.addRule(_DR_date_component, Constants.quantifiers._bnf_one, true, true);
						if (_DR_date_component != null) {
							_DR_date_component.release();
						}
					}
					/* char == 'd' */
				} else if ((_char_text == 'm') || (_char_text == 'M')) {
					// Month fields follow the same counting, case and closing-brace rules as day
					// fields, with mmm and mmmm mapping to twelve abbreviated or full month names.
					_bool_is_upper = (_char_text == 'M');
					_int_cpos = 1;
					while (++_int_pos < _int_len) {
						_char_text = ArchiveCodec.charAt2(pattern, _int_pos);
						if ((_char_text != 'm') && (_char_text != 'M')) {
							break;
						}
						_int_cpos += 1;
					}
					if (_int_cpos < 3) {
						_DR_date_component = new GrammarRule(new MutableString("MONTH"), Constants.kinds._bnf_list, false);
						_DR_date_component.addRange('0', '9', true);
						GrammarRule _DR_month_1 = new GrammarRule(new MutableString("MONTH_1"), Constants.kinds._bnf_single, false);
						_DR_month_1.addRange('0', '9', false);
						_DR_date_component.addRule(_DR_month_1, (_int_cpos == 2) ? Constants.quantifiers._bnf_one : Constants.quantifiers._bnf_zero_or_one, true, true);
						if (_DR_month_1 != null) {
							_DR_month_1.release();
						}
					} else if (_int_cpos < 5) {
						_DR_date_component = new GrammarRule(new MutableString("MONTH"), Constants.kinds._bnf_alternatives, true);
						for (int i = 1; i <= 12; i++) {
							MutableString _str_month;
							if (_int_cpos == 3) {
								/* [mmm] */
								_str_month = ArchiveCodec.monthAbbrev(i);
							} else {
								_str_month = ArchiveCodec.monthName(i);
							}
							if (_bool_is_upper) {
								_DR_date_component.addLiteral(_str_month.uppercased());
							} else {
								_DR_date_component.addLiteral(_str_month);
							}
							if (_str_month != null) {
								_str_month.release();
							}
						}
					} else {
						return;
					}
					if (_char_text != '}') {
						return;
					} else {
						contentRule.addRule(_DR_date_component, Constants.quantifiers._bnf_one, true, true);
						if (_DR_date_component != null) {
							_DR_date_component.release();
						}
					}
					/* char == 'm' */
				} else if ((_char_text == 'y') || (_char_text == 'Y')) {
					// Unlike day and month, the YEAR rule is attached to contentRule before its
					// digits are added, and no closing brace is checked.
					_DR_date_component = new GrammarRule(new MutableString("YEAR"), Constants.kinds._bnf_list, false);
					contentRule.addRule(_DR_date_component, Constants.quantifiers._bnf_one, true, true);
					_int_cpos = 0;
					// Counts the y/Y run; _int_pos ends on the first non-y character or at
					// _int_len.
					do {
						_int_cpos += 1;
						_int_pos += 1;
						if (_int_pos >= _int_len) {
							break;
						}
						_char_text = ArchiveCodec.charAt2(pattern, _int_pos);
					}
					while (((_char_text == 'y') || (_char_text == 'Y')));
					// Only runs of exactly two or four letters add digit ranges; {y}, {yyy} or
					// longer runs leave YEAR attached with no ranges.
					if (_int_cpos == 2 || _int_cpos == 4) {
						_DR_date_component.addRange('0', '9', true);
						_DR_date_component.addRange('0', '9', false);
						if (_int_cpos == 4) {
							_DR_date_component.addRange('0', '9', false);
							_DR_date_component.addRange('0', '9', false);
						}
					}
					if (_DR_date_component != null) {
						_DR_date_component.release();
					}
				}
			} else if (_char_text != ' ' && _char_text != '}') {
				// Outside braces, each character other than space and '}' becomes a char rule, so
				// separators such as '.' or '/' in the format string are matched as written.
				contentRule.addChar(_char_text, true);
			}
			// This step also consumes the character that ended a field's run, normally its closing
			// '}'; after a year field, that character is consumed whatever it is.
			++_int_pos;
		} // end while
	}

	/**
	 * Builds TIME as a choice of colon-separated shapes: hour:minute:second or hour:minute, each
	 * with or without an AM/PM suffix, or hour with AM/PM. patternOnly adds a bare hour as the
	 * last alternative. For example, 9:05PM fits TIME_HMAMPM_CONST as HOUR 9, MINUTE 05 and AMPM
	 * PM, and 14:30:00 fits TIME_HMS_CONST.
	 */
	public static GrammarRule buildTimePattern(boolean patternOnly) {
		/* [TIME ::= time_hms_ampm | time_hms | time_hm_ampm | time_hm | time_h_ampm], plus time_h when patternOnly. */
		GrammarRule _DR_time = new GrammarRule(new MutableString("TIME"), Constants.kinds._bnf_alternatives, true);

		/* [time_hms_ampm ::= hour ':' minute ':' second ampm]. */
		GrammarRule _DR_time_hms_ampm = new GrammarRule(new MutableString("TIME_HMSAMPM_CONST"), Constants.kinds._bnf_list, false);
		/* [time_hms ::= hour ':' minute ':' second]. */
		GrammarRule _DR_time_hms = new GrammarRule(new MutableString("TIME_HMS_CONST"), Constants.kinds._bnf_list, false);
		/* [time_hm_ampm ::= hour ':' minute ampm]. */
		GrammarRule _DR_time_hm_ampm = new GrammarRule(new MutableString("TIME_HMAMPM_CONST"), Constants.kinds._bnf_list, false);
		/* [time_hm ::= hour ':' minute]. */
		GrammarRule _DR_time_hm = new GrammarRule(new MutableString("TIME_HM_CONST"), Constants.kinds._bnf_list, false);
		/* [time_h_ampm ::= hour ampm]. */
		GrammarRule _DR_time_h_ampm = new GrammarRule(new MutableString("TIME_HAMPM_CONST"), Constants.kinds._bnf_list, false);
		/* [HOUR ::= ['0'-'9'] HOUR_1?]. */
		GrammarRule _DR_hour = new GrammarRule(new MutableString("HOUR"), Constants.kinds._bnf_list, false);
		/* [HOUR_1 ::= ['0'-'9']]. */
		GrammarRule _DR_hour_1 = new GrammarRule(new MutableString("HOUR_1"), Constants.kinds._bnf_single, false);
		/* [MINUTE ::= ['0'-'9'] MINUTE_1?]. */
		GrammarRule _DR_minute = new GrammarRule(new MutableString("MINUTE"), Constants.kinds._bnf_list, false);
		/* [MINUTE_1 ::= ['0'-'9']]. */
		GrammarRule _DR_minute_1 = new GrammarRule(new MutableString("MINUTE_1"), Constants.kinds._bnf_single, false);
		/* [SECOND ::= ['0'-'9'] SECOND_1?]. */
		GrammarRule _DR_second = new GrammarRule(new MutableString("SECOND"), Constants.kinds._bnf_list, false);
		/* [SECOND_1 ::= ['0'-'9']]. */
		GrammarRule _DR_second_1 = new GrammarRule(new MutableString("SECOND_1"), Constants.kinds._bnf_single, false);
		/* [AMPM ::= "AM"|"PM"]. */
		GrammarRule _DR_ampm = new GrammarRule(new MutableString("AMPM"), Constants.kinds._bnf_alternatives, true);

		// Each shape carrying AMPM is listed just ahead of the same shape without it.
		_DR_time.addRule(_DR_time_hms_ampm, Constants.quantifiers._bnf_one, true, true);
		_DR_time.addRule(_DR_time_hms, Constants.quantifiers._bnf_one, true, true);
		_DR_time.addRule(_DR_time_hm_ampm, Constants.quantifiers._bnf_one, true, true);
		_DR_time.addRule(_DR_time_hm, Constants.quantifiers._bnf_one, true, true);
		_DR_time.addRule(_DR_time_h_ampm, Constants.quantifiers._bnf_one, true, true);
		// Only the root TIME rule gets the TimeFormatParser.
		_DR_time.setFormat(new TimeFormatParser());

		// Unlike the date shapes, the separator here is always a literal ':' rather than a value
		// from ArchiveCodec.
		_DR_time_hms_ampm.addRule(_DR_hour, Constants.quantifiers._bnf_one, true, true);
		_DR_time_hms_ampm.addChar(':', true);
		_DR_time_hms_ampm.addRule(_DR_minute, Constants.quantifiers._bnf_one, true, true);
		_DR_time_hms_ampm.addChar(':', true);
		_DR_time_hms_ampm.addRule(_DR_second, Constants.quantifiers._bnf_one, true, true);
		_DR_time_hms_ampm.addRule(_DR_ampm, Constants.quantifiers._bnf_one, true, true);

		_DR_time_hms.addRule(_DR_hour, Constants.quantifiers._bnf_one, true, true);
		_DR_time_hms.addChar(':', true);
		_DR_time_hms.addRule(_DR_minute, Constants.quantifiers._bnf_one, true, true);
		_DR_time_hms.addChar(':', true);
		_DR_time_hms.addRule(_DR_second, Constants.quantifiers._bnf_one, true, true);

		_DR_time_hm_ampm.addRule(_DR_hour, Constants.quantifiers._bnf_one, true, true);
		_DR_time_hm_ampm.addChar(':', true);
		_DR_time_hm_ampm.addRule(_DR_minute, Constants.quantifiers._bnf_one, true, true);
		_DR_time_hm_ampm.addRule(_DR_ampm, Constants.quantifiers._bnf_one, true, true);

		_DR_time_hm.addRule(_DR_hour, Constants.quantifiers._bnf_one, true, true);
		_DR_time_hm.addChar(':', true);
		_DR_time_hm.addRule(_DR_minute, Constants.quantifiers._bnf_one, true, true);

		_DR_time_h_ampm.addRule(_DR_hour, Constants.quantifiers._bnf_one, true, true);
		_DR_time_h_ampm.addRule(_DR_ampm, Constants.quantifiers._bnf_one, true, true);

		// HOUR, MINUTE and SECOND each take one or two digits and check only the digit count, so
		// 99:99 fits the hour-minute shape.
		_DR_hour.addRange('0', '9', true);
		_DR_hour.addRule(_DR_hour_1, Constants.quantifiers._bnf_zero_or_one, true, true);
		_DR_hour_1.addRange('0', '9', false);

		_DR_minute.addRange('0', '9', true);
		_DR_minute.addRule(_DR_minute_1, Constants.quantifiers._bnf_zero_or_one, true, true);
		_DR_minute_1.addRange('0', '9', false);

		_DR_second.addRange('0', '9', true);
		_DR_second.addRule(_DR_second_1, Constants.quantifiers._bnf_zero_or_one, true, true);
		_DR_second_1.addRange('0', '9', false);

		// AMPM accepts exactly the literals AM and PM, in uppercase as written here.
		_DR_ampm.addLiteral(new MutableString("AM"));
		_DR_ampm.addLiteral(new MutableString("PM"));
		// Without patternOnly, every TIME shape needs a ':' or an AM/PM suffix, so a lone number
		// such as 7 fits only when this bare-hour shape is added.
		if (patternOnly) {
			/* [time_h ::= hour]. */
			GrammarRule _DR_time_h = new GrammarRule(new MutableString("TIME_H_CONST"), Constants.kinds._bnf_list, false);
			_DR_time.addRule(_DR_time_h, Constants.quantifiers._bnf_one, true, true);
			_DR_time_h.addRule(_DR_hour, Constants.quantifiers._bnf_one, true, true);
			if (_DR_time_h != null) {
				_DR_time_h.release();
			}
		}
		// Children are released only after all wiring, including the optional bare-hour shape that
		// reuses HOUR.
		if (_DR_time_hms_ampm != null) {
			_DR_time_hms_ampm.release();
		}
		if (_DR_time_hms != null) {
			_DR_time_hms.release();
		}
		if (_DR_time_hm_ampm != null) {
			_DR_time_hm_ampm.release();
		}
		if (_DR_time_hm != null) {
			_DR_time_hm.release();
		}
		if (_DR_time_h_ampm != null) {
			_DR_time_h_ampm.release();
		}
		if (_DR_hour != null) {
			_DR_hour.release();
		}
		if (_DR_hour_1 != null) {
			_DR_hour_1.release();
		}
		if (_DR_minute != null) {
			_DR_minute.release();
		}
		if (_DR_minute_1 != null) {
			_DR_minute_1.release();
		}
		if (_DR_second != null) {
			_DR_second.release();
		}
		if (_DR_second_1 != null) {
			_DR_second_1.release();
		}
		if (_DR_ampm != null) {
			_DR_ampm.release();
		}
		return _DR_time;
	}

	/**
	 * Peeks at the next character after whatever readSkippingSpace skips, and reports true when it
	 * is '\0'. The saved position is restored before returning, so callers can test without
	 * consuming input.
	 */
	public static boolean isAtEnd(InputReader reader) {
		int _int_pos = 0;
		char _char_next = '\0';
		_int_pos = reader.getPosition();
		_char_next = reader.readSkippingSpace();
		reader.setPosition(_int_pos);
		return _char_next == '\0';
	}

}
