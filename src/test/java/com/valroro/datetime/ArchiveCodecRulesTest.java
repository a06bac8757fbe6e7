package com.valroro.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valroro.o2.formula.CalcEnums;
import com.valroro.o2.formula.Criterion;
import com.valroro.o2.formula.FormulaExpression;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

import java.util.TimeZone;

import org.junit.Test;

/**
 * The rules of the engine's list, string, number and date helpers, as their callers use them:
 * lists read past their end, not-found results compared with -1, SEARCH/FIND and lookups, the
 * General number text, ROUND, serial dates and the locale's date/time number formats.
 */
public class ArchiveCodecRulesTest {

	private static MutableString s(String text) {
		return new MutableString(text);
	}

	private static NodeList listOf(MutableString... items) {
		NodeList list = new NodeList();
		for (MutableString item : items) {
			ArchiveCodec.appendItem(list, item, false);
		}
		return list;
	}

	@Test
	public void listBoundsEmptyListsAndNotFound() {
		MutableString a = s("a");
		MutableString b = s("b");
		NodeList list = listOf(a, b);
		// an optional argument not given / a slot past the end reads as null
		assertNull(ArchiveCodec.itemAt2(list, 2));
		assertNull(ArchiveCodec.getOrNull(list, -1));
		NodeList empty = new NodeList();
		assertNull(ArchiveCodec.lastEntry(empty));
		assertNull(ArchiveCodec.removeLast(empty, true));
		assertNull(ArchiveCodec.pop(empty, true));
		assertEquals(0, ArchiveCodec.countItems(null));

		// Integer.MAX_VALUE appends; setOrInsertAt inserts and shifts
		MutableString c = s("c");
		ArchiveCodec.insertNodeAt(list, c, Integer.MAX_VALUE, false);
		assertSame(c, ArchiveCodec.itemAt2(list, 2));
		ArchiveCodec.setOrInsertAt(list, c, 0, false);
		assertEquals(4, ArchiveCodec.countItems(list));
		assertSame(a, ArchiveCodec.itemAt2(list, 1));

		// items are found by identity; a miss is -1 and removing an absent item changes nothing
		MutableString other = s("a");
		assertEquals(-1, ArchiveCodec.indexOfObject(list, other));
		ArchiveCodec.removeChild(list, other, true);
		ArchiveCodec.removeChild(empty, other, true);
		assertFalse(ArchiveCodec.removeItem(list, other, true));
		assertEquals(4, ArchiveCodec.countItems(list));

		// the stack kept by push has its top at index 0
		ArchiveCodec.push(empty, a, false);
		ArchiveCodec.push(empty, b, false);
		assertSame(b, ArchiveCodec.pop(empty, false));
		assertSame(a, ArchiveCodec.peek(empty));
	}

	@Test
	public void appendAllTakesAListsItems() {
		NodeList list = listOf(s("x"));
		ArchiveCodec.appendAll(list, listOf(s("y"), s("z")), false);
		assertEquals(3, ArchiveCodec.countItems(list));
		assertEquals("z", ArchiveCodec.itemAt2(list, 2).toString());
		ArchiveCodec.appendAll(list, s("w"), false);
		assertEquals(4, ArchiveCodec.countItems(list));

		// COUNTIF's wildcard criteria match on a copy of the compiled pattern's items
		Criterion star = new Criterion(CalcEnums.CriterionOperator._cct_text_match, s("a*C"));
		assertTrue(star.matchesPattern(s("abc")));
		assertFalse(star.matchesPattern(s("abd")));
		assertTrue(new Criterion(CalcEnums.CriterionOperator._cct_text_match, s("a?c")).matchesPattern(s("ABC")));
		assertFalse(new Criterion(CalcEnums.CriterionOperator._cct_text_match, s("a?c")).matchesPattern(s("abbc")));
	}

	@Test
	public void stringSearchAndCompare() {
		// SEARCH ignores case and starts at start; FIND keeps case; both give -1 on a miss
		assertEquals(3, ArchiveCodec.indexOfText(s("Hello"), s("L"), 3));
		assertEquals(-1, ArchiveCodec.indexOfText(s("Hello"), s("x"), 0));
		assertEquals(-1, ArchiveCodec.findTextPosition(s("Hello"), s("L"), 0));
		assertEquals(2, ArchiveCodec.findTextPosition(s("Hello"), s("l"), 0));
		assertEquals(-1, ArchiveCodec.compareValues(s("abc"), s("ABD")));
		assertEquals(0, ArchiveCodec.compareValues(s("abc"), s("ABC")));
		// compareText is a prefix test: each leading "../" of a part path goes up one folder
		assertEquals("/word/img.png", EntryIndex.resolvePath(s("/word/media"), s("../img.png")).toString());

		NodeList parts = new NodeList();
		ArchiveCodec.split(s("a,,b"), ',', parts);
		assertEquals(3, ArchiveCodec.countItems(parts));
		assertEquals("", ArchiveCodec.itemAt2(parts, 1).toString());
		// cleared and split into again, as the VML line reader reuses one list for from and to
		parts.clear();
		ArchiveCodec.splitByDelimiter(s("5pt,6pt"), ',', parts);
		assertEquals(2, ArchiveCodec.countItems(parts));
		assertEquals("5pt", ArchiveCodec.elementAt(parts, 0).toString());
		assertEquals("x", ArchiveCodec.stripEnclosing(s("\"x\""), false).toString());
		assertEquals("\"x'", ArchiveCodec.stripEnclosing(s("\"x'"), false).toString());
	}

	private static String general(double value, boolean separators) {
		TextBuilder b = new TextBuilder();
		ArchiveCodec.appendGeneralNumber(b, value, separators);
		return b.toString();
	}

	@Test
	public void numbersAsTextAndRounding() {
		assertEquals("0.333333333333333", general(1.0 / 3, false));
		assertEquals("0.3", general(0.1 + 0.2, false));
		assertEquals("-1,234,567.5", general(-1234567.5, true));
		assertEquals("1.23457E+11", general(123456789012.0, false));
		assertEquals("1.23E-10", general(1.23e-10, false));
		char decimal = ArchiveCodec.decimalSeparator;
		try {
			ArchiveCodec.decimalSeparator = ',';
			assertEquals("0,5", general(0.5, false));
		} finally {
			ArchiveCodec.decimalSeparator = decimal;
		}

		TextBuilder b = new TextBuilder();
		ArchiveCodec.writeDouble(b, 1e21, false);
		ArchiveCodec.writeDouble(b, 12.0, false);
		assertEquals("1E+2112", b.toString());
		b = new TextBuilder();
		ArchiveCodec.appendFixedNumber(b, -2.5, 0);
		assertEquals("-3", b.toString());
		assertEquals(0.0, ArchiveCodec.parseDecimal(s("abc")), 0);
		assertEquals(2.5, ArchiveCodec.parseDecimal(s(" 2.5 ")), 0);

		// ROUND rounds the decimal the cell shows, half away from zero
		assertEquals(2.68, ArchiveCodec.roundToDigits(2.675, 2), 0);
		assertEquals(1.01, ArchiveCodec.roundToDigits(1.005, 2), 0);
		assertEquals(1200.0, ArchiveCodec.roundToDigits(1234.5, -2), 0);
		assertEquals(1.0, ArchiveCodec.roundUpToOdd(0), 0);
		assertEquals(-2.0, ArchiveCodec.roundUpToEven(-1), 0);
	}

	private static String shown(DateTimeValue date) {
		return ArchiveCodec.formatDate(date, s("yyyy-mm-dd hh:mm:ss"), false, false).toString();
	}

	@Test
	public void serialDates() {
		// 1900 system: serial 60 is the 29 Feb 1900 that never was
		assertEquals(1.0, ArchiveCodec.toSerialNumber(ArchiveCodec.makeDate(1900, 1, 1, 0, 0, 0, false), false), 0);
		assertEquals(59.0, ArchiveCodec.toSerialNumber(ArchiveCodec.makeDate(1900, 2, 28, 0, 0, 0, false), false), 0);
		assertEquals(61.0, ArchiveCodec.toSerialNumber(ArchiveCodec.makeDate(1900, 3, 1, 0, 0, 0, false), false), 0);
		assertEquals(1.0, ArchiveCodec.toSerialNumber(ArchiveCodec.makeDate(1904, 1, 2, 0, 0, 0, false), true), 0);
		assertEquals("1900-02-28 12:00:00", shown(ArchiveCodec.toDate(59.5, false)));
		assertEquals("1900-03-01 00:00:00", shown(ArchiveCodec.toDate(61, false)));

		// a time of day on a daylight-saving day is the wall-clock time, both ways
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			assertEquals("2021-03-14 12:00:00", shown(ArchiveCodec.toDate(44269.5, false)));
			assertEquals(44269.5, ArchiveCodec.toSerialNumber(ArchiveCodec.makeDate(2021, 3, 14, 12, 0, 0, false), false), 0);
		} finally {
			TimeZone.setDefault(zone);
		}
		assertEquals(2, ArchiveCodec.weekOfYear(ArchiveCodec.makeDate(2021, 1, 3, 0, 0, 0, false), false));
		assertEquals(29, ArchiveCodec.daysInMonth(2, 2000));
		assertEquals(28, ArchiveCodec.daysInMonth(2, 1900));
	}

	@Test
	public void localeDateAndTimeFormats() {
		MutableString shortDate = ArchiveCodec.getShortDatePattern();
		MutableString longDate = ArchiveCodec.getLongDatePattern();
		MutableString shortTime = ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_locale_specific_short);
		MutableString longTime = ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_locale_specific_long);
		try {
			ArchiveCodec.setDateTimePatterns(s("dd.MM.yyyy"), s("d. MMMM yyyy"), s("HH:mm"), s("HH:mm:ss"));
			// built-in format 22: the locale's short date and its hour-minute time
			assertEquals("dd.MM.yyyy HH:mm", ArchiveCodec.buildDateTimeFormat(
					Constants.DefaultDatePattern._dft_locale_specific_short,
					Constants.DefaultTimePattern._tft_locale_specific_hm).toString());
			assertEquals("HH:mm:ss", ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_locale_specific_long).toString());
			assertEquals(Constants.DotState._dot_dmy, ArchiveCodec.getDateOrder(null));
			// the braced pattern Translator makes of a year-first locale's "yyyy-MM-dd"
			ArchiveCodec.setDateTimePatterns(s("{yyyy}-{mm}-{dd}"), longDate, shortTime, longTime);
			GrammarRule rule = DatePatterns.buildSystemDatePattern();
			MutableString text = s("2024-03-15");
			ParseNode node = new ParseNode();
			assertTrue(rule.matchesCell(new FormulaExpression(new InputReader(text), new NodeList(), node, Constants.TriState._true, false)));
			node.rule = rule;
			assertEquals("2024-03-15 00:00:00", shown((DateTimeValue) node.toMatcher(text, null)));
		} finally {
			ArchiveCodec.setDateTimePatterns(shortDate, longDate, shortTime, longTime);
		}
		assertEquals("d-mmm-yyyy", ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_d_mmm_yyyy_dash_).toString());
		// m is minutes after h or before s, otherwise the month
		assertTrue(ArchiveCodec.hasDatePart(s("d/m/yy")));
		assertFalse(ArchiveCodec.hasDatePart(s("mm:ss")));
		assertTrue(ArchiveCodec.hasTimePart(s("[h]:mm")));
	}

	@Test
	public void xmlTextAndSignedNumbers() {
		// a character beyond the basic plane becomes its surrogate pair
		assertEquals("a\uD83D\uDE00b", EntityCodec.unescape(s("a&#x1F600;b")).toString());
		// text set on an element reads back
		Element e = new Element(s("t"), false, false);
		e.setText(s("plain"));
		assertEquals("plain", e.getText().toString());
		// an unquoted signed number that ends its array
		char[] chars = "-42".toCharArray();
		assertEquals(-42, new TextValue(chars, 0, 0, chars, 0, 3).parseInt());
	}
}
