package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.datetime.GrammarRule;
import com.valroro.datetime.ParseNode;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers of the formula engine. parseDoubleInto reads a plain decimal number, as cell text
 * and function arguments are read once currency signs, percent signs and parentheses are stripped
 * (FormulaCell3.setValue). resolveText reads a sheet name from its parse node; newGrammarRule gives
 * the formula grammar. parseDateValue, parseDateValueLenient and parseDateTimeValue read dates and
 * times typed as text (DATEVALUE, DAY, MONTH, YEAR and typed cell values).
 */
class ElementUtil {

	/**
	 * True when the whole text, spaces around it aside, is a decimal number such as "12", "-0.5",
	 * ".5" or "1.5E3"; the value then goes to result. Anything else (null, empty, "1,000", "NaN",
	 * "0x10", "1d") returns false and leaves result as it was.
	 */
	static boolean parseDoubleInto(MutableString text, MutableDouble result) {
		if (text == null) {
			return false;
		}
		String s = text.toString().trim();
		if (!s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
			return false;
		}
		if (result != null) {
			result.set(Double.parseDouble(s));
		}
		return true;
	}

	/**
	 * The text of node within source, as a sheet name: a quoted name ('My Sheet') loses its quotes
	 * and each doubled quote inside it becomes one ('Bob''s' gives Bob's). Unquoted text is
	 * returned as it stands.
	 */
	static MutableString resolveText(ParseNode node, MutableString source) {
		MutableString text = node.extractText(source);
		String s = text != null ? text.toString() : null;
		if (s != null && s.length() >= 2 && s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\'') {
			text.release();
			text = new MutableString(s.substring(1, s.length() - 1).replace("''", "'"));
		}
		return text;
	}

	/** The formula grammar (ParserFactory.createRule): formula, the text starts with '='; predicate, all of it must match. */
	static GrammarRule newGrammarRule(boolean formula, boolean predicate) {
		return ParserFactory.createRule(formula, predicate);
	}

	private static final String[] MONTH_NAMES = { "january", "february", "march", "april", "may", "june", "july",
			"august", "september", "october", "november", "december" };
	/** m/d/y, m-d-y or m.d.y; y-m-d when the first part has four digits; m/d without a year. */
	private static final Pattern NUMERIC_DATE = Pattern.compile("(\\d{1,4})([/.-])(\\d{1,2})(?:\\2(\\d{1,4}))?");
	/** 15-Jan-2020, 15 Jan 2020, 15-Jan. */
	private static final Pattern DAY_MONTH = Pattern.compile("(\\d{1,2})[ /-]([a-zA-Z]{3,9})\\.?(?:[ /-](\\d{2}|\\d{4}))?");
	/** Jan 15, 2020, January 15 2020, Jan 15. */
	private static final Pattern MONTH_DAY = Pattern.compile("([a-zA-Z]{3,9})\\.? (\\d{1,2})(?:,? (\\d{2}|\\d{4}))?");
	/** Jan-2020, Jan 20: a month and a year, no day. */
	private static final Pattern MONTH_YEAR = Pattern.compile("([a-zA-Z]{3,9})\\.?[ /-](\\d{2}|\\d{4})");
	/** 9:30, 9:30:15, 21:30:15.5, 9:30 PM, 9 PM; hours may pass 24 (a duration). */
	private static final Pattern TIME = Pattern.compile("(\\d{1,4})(?::(\\d{1,2})(?::(\\d{1,2}(?:\\.\\d+)?))?)?\\s*([aApP][mM])?");

	/** The month (1 to 12) of an English month name or its start of three letters or more, else 0. */
	private static int monthOf(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		for (int i = 0; i < MONTH_NAMES.length; i++) {
			if (n.length() >= 3 && MONTH_NAMES[i].startsWith(n)) {
				return i + 1;
			}
		}
		return 0;
	}

	/** A year as typed: two digits are 2000 to 2029 below 30, else 1930 to 1999. */
	private static int fullYear(String year) {
		int y = Integer.parseInt(year);
		return year.length() <= 2 ? (y < 30 ? 2000 + y : 1900 + y) : y;
	}

	/** The date, or null when month or day is out of range or the year is outside 1900 to 9999. */
	private static DateTimeValue dateOf(int year, int month, int day) {
		if (year < 1900 || year > 9999 || month < 1 || month > 12 || day < 1 || day > ArchiveCodec.daysInMonth(month, year)) {
			return null;
		}
		return ArchiveCodec.makeDate(year, month, day, 0, 0, 0, false);
	}

	/**
	 * A date typed as text, spaces around it aside, with the number format it was typed in going to
	 * entry (when not null): m/d/yyyy for numbers (2020-01-15 and 1/15/20 alike), d-mmm-yy for
	 * 15-Jan-2020 and Jan 15, 2020, d-mmm for 15-Jan, mmm-yy for Jan-2020 (the first of the month).
	 * A date without a year falls in the current year. With requireDayAndMonth a month and year
	 * without a day are not taken. Null when the text is no date.
	 */
	static DateTimeValue parseDateValueLenient(MutableString text, boolean requireDayAndMonth, CellHolder target) {
		if (text == null) {
			return null;
		}
		String s = text.toString().trim();
		DateTimeValue result = null;
		String format = null;
		Matcher m;
		if ((m = NUMERIC_DATE.matcher(s)).matches() && (m.group(4) != null || !m.group(2).equals("."))) {
			// 1.5 stays a number: with dots all three parts must be there.
			if (m.group(1).length() == 4) {
				result = m.group(4) != null && m.group(4).length() <= 2 ? dateOf(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))) : null;
			} else if (m.group(1).length() <= 2 && (m.group(4) == null || m.group(4).length() != 3)) {
				int year = m.group(4) != null ? fullYear(m.group(4)) : ArchiveCodec.getCurrentYear();
				result = dateOf(year, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3)));
			}
			format = m.group(4) != null ? "m/d/yyyy" : "d-mmm";
		} else if ((m = DAY_MONTH.matcher(s)).matches() && monthOf(m.group(2)) != 0) {
			int year = m.group(3) != null ? fullYear(m.group(3)) : ArchiveCodec.getCurrentYear();
			result = dateOf(year, monthOf(m.group(2)), Integer.parseInt(m.group(1)));
			format = m.group(3) != null ? "d-mmm-yy" : "d-mmm";
		} else if ((m = MONTH_DAY.matcher(s)).matches() && monthOf(m.group(1)) != 0) {
			int year = m.group(3) != null ? fullYear(m.group(3)) : ArchiveCodec.getCurrentYear();
			result = dateOf(year, monthOf(m.group(1)), Integer.parseInt(m.group(2)));
			format = m.group(3) != null ? "d-mmm-yy" : "d-mmm";
		} else if (!requireDayAndMonth && (m = MONTH_YEAR.matcher(s)).matches() && monthOf(m.group(1)) != 0) {
			result = dateOf(fullYear(m.group(2)), monthOf(m.group(1)), 1);
			format = "mmm-yy";
		}
		if (result != null && target != null) {
			target.setFormatText(new MutableString(format));
		}
		return result;
	}

	/** A date typed as text (parseDateValueLenient, a month and year taken too). */
	static DateTimeValue parseDateValue(MutableString text, CellHolder entry) {
		return parseDateValueLenient(text, false, entry);
	}

	/**
	 * A time of day typed as text, as a date of the serial day 0 (hours from 24 on run into the
	 * following days, as a duration). The number format goes to entry (when not null): hh:mm or
	 * hh:mm:ss, with AM/PM when typed. With requireTimeSpecified hours and minutes must both be
	 * given; otherwise an hour with AM or PM (9 PM) is taken too. Null when the text is no time.
	 */
	static DateTimeValue parseDateTimeValue(MutableString text, boolean requireTimeSpecified, CellHolder entry) {
		if (text == null) {
			return null;
		}
		Matcher m = TIME.matcher(text.toString().trim());
		if (!m.matches() || (m.group(2) == null && (requireTimeSpecified || m.group(4) == null))) {
			return null;
		}
		int hour = Integer.parseInt(m.group(1));
		int minute = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
		double second = m.group(3) != null ? Double.parseDouble(m.group(3)) : 0;
		boolean ampm = m.group(4) != null;
		if (ampm) {
			if (hour < 1 || hour > 12) {
				return null;
			}
			hour = hour % 12 + (Character.toLowerCase(m.group(4).charAt(0)) == 'p' ? 12 : 0);
		}
		if (minute > 59 || second >= 60) {
			return null;
		}
		if (entry != null) {
			Constants.TimeFormatType type = m.group(3) != null
					? (ampm ? Constants.TimeFormatType._tft_hh_mm_ss_am_pm_ : Constants.TimeFormatType._tft_hh_mm_ss_)
					: (ampm ? Constants.TimeFormatType._tft_hh_mm_am_pm_ : Constants.TimeFormatType._tft_hh_mm_);
			entry.setFormatText(ArchiveCodec.formatPattern(type));
		}
		return ArchiveCodec.toDate((hour + minute / 60.0 + second / 3600.0) / 24.0, false);
	}
}
