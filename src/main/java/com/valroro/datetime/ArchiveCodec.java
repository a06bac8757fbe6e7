package com.valroro.datetime;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.BoolHolder;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.ByteBuilder;
import com.valroro.text.ByteSink;
import com.valroro.text.BytesValue;
import com.valroro.text.CharHolder;
import com.valroro.text.DateTimeValue;
import com.valroro.text.IntHolder;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.Range;
import com.valroro.text.StringEncoding;
import com.valroro.text.TextBuilder;

import java.nio.charset.Charset;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * The engine's static helpers for lists, strings and little-endian record streams. Several names
 * stand for the same operation; each name delegates to one helper below.
 *
 * Lists: a retain flag of true makes the list take its own reference to an added item; a release
 * flag of true releases an item the list drops. Streams: every value is little-endian; readers
 * return the value, writers return false when the writer refused the bytes.
 */
public final class ArchiveCodec
{
    private ArchiveCodec()
    {
    }

    // ---- locale settings (set by utils.Translator from the device locale) ----

    /** Separator of numeric dates, e.g. '/' in 1/2/99. */
    public static char dateSeparator = '/';
    /** The other date separator, '-' unless dateSeparator is '-'. */
    public static char dashSeparator = '-';
    public static char decimalSeparator = '.';
    /** Thousands separator. */
    public static char thousandsSeparator = ',';
    public static char listSeparator = ',';

    private static MutableString shortDatePattern = new MutableString("M/d/yyyy");
    private static MutableString longDatePattern = new MutableString("dddd, MMMM d, yyyy");
    private static MutableString shortTimePattern = new MutableString("h:mm AM/PM");
    private static MutableString longTimePattern = new MutableString("h:mm:ss AM/PM");

    public static void setSeparators(char date, char dash, char decimal, char thousands, char list)
    {
        dateSeparator = date;
        dashSeparator = dash;
        decimalSeparator = decimal;
        thousandsSeparator = thousands;
        listSeparator = list;
    }

    private static Constants.CurrencyType currencyStyle = Constants.CurrencyType.currency_english_us;

    public static void setCurrencyStyle(Constants.CurrencyType style)
    {
        currencyStyle = style;
    }

    public static Constants.CurrencyType getCurrency()
    {
        return currencyStyle;
    }

    /** The currency style of a one-char currency symbol, or currency_invalid for one not known. */
    public static Constants.CurrencyType currencyFromSymbol(char symbol, boolean unused)
    {
        switch (symbol) {
            case '$': return Constants.CurrencyType.currency_english_us;
            case '\u20ac': return Constants.CurrencyType.currency_euro_prefix;
            case '\u00a3': return Constants.CurrencyType.currency_english_uk;
            case '\u00a5': return Constants.CurrencyType.currency_chinese_prc;
            case '\u20a9': return Constants.CurrencyType.currency_korean;
            case '\u20aa': return Constants.CurrencyType.currency_hebrew;
            case '\u0e3f': return Constants.CurrencyType.currency_thai;
            case '\u20ab': return Constants.CurrencyType.currency_vietnamese;
            case '\u20b4': return Constants.CurrencyType.currency_ukrainian;
            case '\u20b9': return Constants.CurrencyType.currency_english_india;
            default: return Constants.CurrencyType.currency_invalid;
        }
    }

    /** Keeps the locale's short and long date and time patterns. */
    public static void setDateTimePatterns(MutableString shortDate, MutableString longDate, MutableString shortTime,
            MutableString longTime)
    {
        shortDatePattern = shortDate;
        longDatePattern = longDate;
        shortTimePattern = shortTime;
        longTimePattern = longTime;
    }

    /** A copy of the locale's short date pattern. */
    public static MutableString getShortDatePattern()
    {
        return new MutableString(shortDatePattern.toString());
    }

    /** A copy of the locale's long date pattern. */
    public static MutableString getLongDatePattern()
    {
        return new MutableString(longDatePattern.toString());
    }

    /**
     * The day/month/year order of a date pattern, e.g. "dd.MM.yyyy" gives dmy; without a pattern the
     * locale's short date pattern is used.
     */
    public static Constants.DotState getDateOrder(MutableString pattern)
    {
        String p = (isEmptyString(pattern) ? shortDatePattern.toString() : pattern.toString()).toLowerCase(Locale.ROOT);
        int d = p.indexOf('d');
        int m = p.indexOf('m');
        int y = p.indexOf('y');
        if (y >= 0 && (d < 0 || y < d) && (m < 0 || y < m)) {
            return d >= 0 && m >= 0 && d < m ? Constants.DotState._dot_ydm : Constants.DotState._dot_ymd;
        }
        if (m >= 0 && (d < 0 || m < d)) {
            return Constants.DotState._dot_mdy;
        }
        return Constants.DotState._dot_dmy;
    }

    /** The current month, 1 to 12. */
    public static int getCurrentMonth()
    {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /** The current year. */
    public static int getCurrentYear()
    {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Days in month (1 to 12) of year, with Gregorian leap years. */
    public static int daysInMonth(int month, int year)
    {
        switch (month) {
            case 2:
                boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
                return leap ? 29 : 28;
            case 4: case 6: case 9: case 11:
                return 30;
            default:
                return 31;
        }
    }

    /** The local date and time given by its fields; month runs 1 to 12. */
    public static DateTimeValue makeDate(int year, int month, int day, int hour, int minute, int second, boolean unused)
    {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return new DateTimeValue(c.getTime());
    }

    /** Abbreviated weekday name, 1 = Sunday to 7 = Saturday. */
    public static MutableString shortDayName(int day)
    {
        return new MutableString(DateFormatSymbols.getInstance().getShortWeekdays()[day]);
    }

    public static MutableString longDayName(int day)
    {
        return new MutableString(DateFormatSymbols.getInstance().getWeekdays()[day]);
    }

    /** Abbreviated month name, 1 = January. */
    public static MutableString monthAbbrev(int month)
    {
        return new MutableString(DateFormatSymbols.getInstance().getShortMonths()[month - 1]);
    }

    public static MutableString monthName(int month)
    {
        return new MutableString(DateFormatSymbols.getInstance().getMonths()[month - 1]);
    }

    /** Index (1 based) of name in names, ignoring case; -1 when absent. */
    private static int nameIndex(String[] names, MutableString name, int first)
    {
        String n = name.toString();
        for (int i = first; i < names.length; ++i) {
            if (names[i].length() > 0 && names[i].equalsIgnoreCase(n)) {
                return first == 0 ? i + 1 : i;
            }
        }
        return -1;
    }

    /** Weekday 1 (Sunday) to 7 of an abbreviated name, or -1. */
    public static int parseWeekdayAbbrev(MutableString name)
    {
        return nameIndex(DateFormatSymbols.getInstance().getShortWeekdays(), name, 1);
    }

    public static int parseFullWeekday(MutableString name)
    {
        return nameIndex(DateFormatSymbols.getInstance().getWeekdays(), name, 1);
    }

    /** Month 1 to 12 of an abbreviated name, or -1. */
    public static int parseMonthAbbrev(MutableString name)
    {
        return nameIndex(DateFormatSymbols.getInstance().getShortMonths(), name, 0);
    }

    public static int parseFullMonth(MutableString name)
    {
        return nameIndex(DateFormatSymbols.getInstance().getMonths(), name, 0);
    }

    /** Trimmed and upper-cased, e.g. " pm" gives "PM". */
    public static MutableString normalizeText(MutableString s)
    {
        return new MutableString(s.toString().trim().toUpperCase(Locale.ROOT));
    }

    /**
     * The number format of a built-in date pattern, read from its name: "_dft_d_mmm_yyyy_dash_"
     * gives "d-mmm-yyyy". Numeric parts are joined by the date separator, parts with a month name by
     * a space, and a _dash_ form always uses '-'. The locale-specific forms give the locale's
     * patterns; the invalid form gives null.
     */
    public static MutableString buildDateFormat(Constants.DefaultDatePattern pattern)
    {
        switch (pattern) {
            case _dft_invalid_:
                return null;
            case _dft_locale_specific_long:
                return getLongDatePattern();
            case _dft_locale_specific_short:
            case _dft_locale_specific_dmy_:
            case _dft_locale_specific_dm_:
                return getShortDatePattern();
            default:
                break;
        }
        String name = pattern.name().substring("_dft_".length());
        boolean dash = name.endsWith("_dash_");
        if (dash) {
            name = name.substring(0, name.length() - "_dash_".length());
        }
        if (name.endsWith("_")) {
            name = name.substring(0, name.length() - 1);
        }
        char sep = dash ? '-' : name.contains("mmm") ? ' ' : dateSeparator;
        return new MutableString(name.replace('_', sep));
    }

    /**
     * The number format of a time pattern, read from its name: hours, minutes and seconds joined by
     * ':', "hhhh" as elapsed hours "[hh]", and "am_pm" as " AM/PM"; the locale-specific form gives
     * the locale's short time pattern.
     */
    public static MutableString formatTimeType(Constants.TimeFormatType type)
    {
        if (type == Constants.TimeFormatType._tft_locale_specific_hm) {
            return new MutableString(shortTimePattern.toString());
        }
        String name = type.name().substring("_tft_".length());
        if (name.endsWith("_")) {
            name = name.substring(0, name.length() - 1);
        }
        boolean ampm = name.endsWith("_am_pm");
        if (ampm) {
            name = name.substring(0, name.length() - "_am_pm".length());
        }
        String f = name.replace('_', ':').replace("hhhh", "[hh]");
        return new MutableString(ampm ? f + " AM/PM" : f);
    }

    // ---- finance ----

    /**
     * The payment per period (spreadsheet PMT) for rate, periodCount periods, present and future
     * value; type 1 pays at the start of each period. Money paid out is negative.
     */
    public static double periodicPayment(double rate, double periodCount, double presentValue, double futureValue,
            int type)
    {
        if (rate == 0) {
            return -(presentValue + futureValue) / periodCount;
        }
        double growth = Math.pow(1 + rate, periodCount);
        return -rate * (futureValue + presentValue * growth) / ((1 + rate * type) * (growth - 1));
    }

    // ---- lists ----

    public static NodeList newList()
    {
        return new NodeList();
    }

    public static NodeList getDefaultState()
    {
        return new NodeList();
    }

    public static NodeList createList()
    {
        return new NodeList();
    }

    public static int getItemCount(ArrayValue list)
    {
        return countItems(list);
    }

    public static BaseValue getCell(ArrayValue list, int index)
    {
        return list.get(index);
    }

    public static BaseValue getParameter(ArrayValue list, int index)
    {
        return list.get(index);
    }

    public static NodeList newCollection()
    {
        return new NodeList();
    }

    public static int itemCount(ArrayValue list)
    {
        return countItems(list);
    }

    public static BaseValue getItem(ArrayValue list, int index)
    {
        return list.get(index);
    }

    public static BaseValue lastNodeOf(ArrayValue list)
    {
        return lastEntry(list);
    }

    /** Releases every item and empties the list; a null list is ignored. */
    public static void deleteTree(ArrayValue list)
    {
        releaseChildren(list);
    }

    /** Appends item and returns its index. */
    public static int appendItem(ArrayValue list, BaseValue item, boolean retain)
    {
        if (retain && item != null) {
            item.retain();
        }
        list.add(item);
        return list.size() - 1;
    }

    public static void appendAll(ArrayValue list, BaseValue item, boolean retain)
    {
        appendItem(list, item, retain);
    }

    /** Appends the items of other, in order (its callers move or copy a list's items over). */
    public static void appendAll(ArrayValue list, ArrayValue other, boolean retain)
    {
        for (int i = 0, n = countItems(other); i < n; ++i) {
            appendItem(list, other.get(i), retain);
        }
    }

    public static void add(ArrayValue list, BaseValue item, boolean retain)
    {
        appendItem(list, item, retain);
    }

    public static void insert(ArrayValue list, BaseValue item, int index, boolean retain)
    {
        if (retain && item != null) {
            item.retain();
        }
        list.insert(index, item);
    }

    public static void addItem(ArrayValue list, BaseValue item, boolean retain)
    {
        appendItem(list, item, retain);
    }

    /** A null list counts as empty. */
    public static int countItems(ArrayValue list)
    {
        return list != null ? list.size() : 0;
    }

    public static int countItems2(ArrayValue list)
    {
        return countItems(list);
    }

    public static int sizeOf(ArrayValue list)
    {
        return countItems(list);
    }

    public static int size(ArrayValue list)
    {
        return countItems(list);
    }

    public static boolean isEmpty(ArrayValue list)
    {
        return countItems(list) == 0;
    }

    /** The item at index; null past the end, as a table's next row past its last (CellRecord3.getSpanCount). */
    public static BaseValue elementAt(ArrayValue list, int index)
    {
        return index < countItems(list) ? list.get(index) : null;
    }

    public static BaseValue get(ArrayValue list, int index)
    {
        return list.get(index);
    }

    /** Index of the item itself (compared by reference), or -1. */
    public static int indexOf(ArrayValue list, BaseValue item)
    {
        return indexOfObject(list, item);
    }

    /** Releases every item and empties the list; a null list is ignored. */
    public static void clear(ArrayValue list)
    {
        releaseChildren(list);
    }

    public static boolean isEmptyElements(ArrayValue list)
    {
        return countItems(list) == 0;
    }

    /** The item at index; null past the end (an optional argument not given), as itemAt2 is not; null at any index of a missing list (a chart reads an absent cache's last point at -1). */
    public static BaseValue itemAt(ArrayValue list, int index)
    {
        return list != null && index < list.size() ? list.get(index) : null;
    }

    /** The item at index; a slot past the end is empty (null), as SheetHandle.getDxf's callers test. */
    public static BaseValue itemAt2(ArrayValue list, int index)
    {
        return index < countItems(list) ? list.get(index) : null;
    }

    public static BaseValue nodeAt(ArrayValue list, int index)
    {
        return list.get(index);
    }

    /** The first item, or null for an empty list. */
    public static BaseValue firstElement(ArrayValue list)
    {
        return countItems(list) > 0 ? list.get(0) : null;
    }

    /** The last item, or null for an empty list. */
    public static BaseValue lastEntry(ArrayValue list)
    {
        int n = countItems(list);
        return n > 0 ? list.get(n - 1) : null;
    }

    /** The top of a list used as a stack, i.e. the item appended last; null when empty. */
    public static BaseValue firstChildOf(ArrayValue list)
    {
        return lastEntry(list);
    }

    /** Index of the item itself (compared by reference), or -1. */
    public static int indexOfObject(ArrayValue list, BaseValue item)
    {
        int n = countItems(list);
        for (int i = 0; i < n; ++i) {
            if (list.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /** Removes and returns the item at index; when release is set the item is released too. */
    public static BaseValue removeAt(ArrayValue list, int index, boolean release)
    {
        BaseValue item = list.get(index);
        list.removeAt(index);
        if (release && item != null) {
            item.release();
        }
        return item;
    }

    /** Drops the last item and returns it; an empty list is left as it is and gives null. */
    public static BaseValue removeLast(ArrayValue list, boolean release)
    {
        int n = countItems(list);
        return n > 0 ? removeAt(list, n - 1, release) : null;
    }

    /** Puts item at index, growing the list with nulls as needed; the list takes no reference. */
    public static void putItem(ArrayValue list, int index, BaseValue item)
    {
        list.set(index, item);
    }

    /** Drops the last item without releasing it. */
    public static void dropLast(ArrayValue list)
    {
        removeLast(list, false);
    }

    /** Releases every item and empties the list; a null list is ignored. */
    public static void releaseChildren(ArrayValue list)
    {
        if (list == null) {
            return;
        }
        while (list.size() > 0) {
            removeAt(list, list.size() - 1, true);
        }
    }

    public static void removeAll(ArrayValue list)
    {
        releaseChildren(list);
    }

    /** Releases every item and empties the list, as releaseChildren. */
    public static void clearList(ArrayValue list)
    {
        releaseChildren(list);
    }

    // ---- strings ----

    public static int lengthOf(MutableString s)
    {
        return s != null ? s.length() : 0;
    }

    public static int lengthOf2(MutableString s)
    {
        return lengthOf(s);
    }

    public static int length(MutableString s)
    {
        return lengthOf(s);
    }

    /**
     * The bytes a string takes when serialized by writeValue / writeString: a 16-bit count and one
     * byte per char.
     */
    public static int getLengthOf(MutableString s)
    {
        return 2 + lengthOf(s);
    }

    /** First index of part in s, or -1. */
    public static int indexOfString(MutableString s, MutableString part)
    {
        return s.toString().indexOf(part.toString());
    }

    /** Last index of part in s, or -1. */
    public static int lastIndexOfText(MutableString s, MutableString part)
    {
        return s.toString().lastIndexOf(part.toString());
    }

    public static boolean isEmpty(MutableString s)
    {
        return lengthOf(s) == 0;
    }

    public static int textLength(MutableString s)
    {
        return lengthOf(s);
    }

    public static boolean isNullOrEmpty(MutableString s)
    {
        return lengthOf(s) == 0;
    }

    public static MutableString emptyString()
    {
        return new MutableString();
    }

    public static TextBuilder emptyBuilder()
    {
        return new TextBuilder();
    }

    public static MutableString newString(char[] chars, int offset, int count)
    {
        return fromChars(chars, offset, count);
    }

    /** Decimal digits, zero-padded to at least pad digits. */
    public static MutableString fromRange(int value, int pad)
    {
        return fromInt(value, pad);
    }

    /**
     * The constant strings the XML writers use: 0 is "", 1 is "0" and 2 is "1" (false and true
     * attribute values).
     */
    public static MutableString getConstantString(int index)
    {
        switch (index) {
            case 1: return new MutableString("0");
            case 2: return new MutableString("1");
            default: return new MutableString("");
        }
    }

    public static MutableString stringConstant(int index)
    {
        return getConstantString(index);
    }

    /** Decimal digits, zero-padded to at least pad digits. */
    public static MutableString fromInt(int value, int pad)
    {
        return new MutableString().setPaddedInt(value, pad);
    }

    /** A builder holding a copy of s, or null for null. */
    public static TextBuilder toBuilder(MutableString s, boolean unused)
    {
        return makeKeyOrNull(s, unused);
    }

    public static TextBuilder toBuilder(String s, boolean unused)
    {
        return s != null ? makeKeyOrNull(new MutableString(s), unused) : null;
    }

    /** Both null, or the same text. */
    public static boolean textEquals(MutableString a, MutableString b)
    {
        return a == null ? b == null : b != null && a.toString().equals(b.toString());
    }

    public static boolean textEquals(MutableString s, String text)
    {
        return equalsText(s, text);
    }

    public static boolean sameText(MutableString a, MutableString b)
    {
        return equalsValue(a, b);
    }

    public static boolean hasWideChars(char[] chars, int offset, int count)
    {
        return containsNonAscii(chars, offset, count);
    }

    /** True when the text holds a char that markup must escape: & < > and, for attributes, quotes. */
    public static boolean needsEscaping(MutableString s, boolean attribute)
    {
        return !s.toString().equals(markupEscape(s.toString(), attribute));
    }

    /** The text with & < > (and for attributes " and ') written as entity references. */
    public static MutableString escape(MutableString s, boolean attribute)
    {
        return new MutableString(markupEscape(s.toString(), attribute));
    }

    public static MutableString encode(MutableString s, boolean attribute)
    {
        return escape(s, attribute);
    }

    private static String markupEscape(String t, boolean attribute)
    {
        StringBuilder b = new StringBuilder(t.length());
        for (int i = 0; i < t.length(); ++i) {
            char c = t.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append(attribute ? "&quot;" : "\""); break;
                case '\'': b.append(attribute ? "&apos;" : "'"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    public static boolean isEmptyString(MutableString s)
    {
        return lengthOf(s) == 0;
    }

    /** The char at index; '\0' past the end, as after a C string's last char. */
    public static char charAt(MutableString s, int index)
    {
        return index < s.length() ? s.charAt(index) : '\0';
    }

    public static char charAt2(MutableString s, int index)
    {
        return s.charAt(index);
    }

    /** The char at index, or 0 when index is outside the string. */
    public static char peekChar(MutableString s, int index)
    {
        return index >= 0 && index < lengthOf(s) ? s.charAt(index) : 0;
    }

    public static int indexOf(MutableString s, char ch, int start)
    {
        return s.toString().indexOf(ch, start);
    }

    public static int indexOfChar(MutableString s, char ch)
    {
        return s.toString().indexOf(ch);
    }

    public static int lastIndexOfChar(MutableString s, char ch)
    {
        return s.toString().lastIndexOf(ch);
    }

    /** count chars from start, up to the end of the text (a PPT text run counts one char past its text). */
    public static MutableString substring(MutableString s, int start, int count)
    {
        String t = s.toString();
        return new MutableString(t.substring(start, Math.min(start + count, t.length())));
    }

    /** The word that starts at start: the text up to the next space or the end; null past the end. */
    public static MutableString nextWordFrom(MutableString s, int start)
    {
        String text = s.toString();
        if (start >= text.length()) {
            return null;
        }
        int end = text.indexOf(' ', start);
        return new MutableString(end < 0 ? text.substring(start) : text.substring(start, end));
    }

    /** The first count chars. */
    public static TextBuilder groupSubstring(MutableString s, int count)
    {
        return makeKey(s.substringTo(count));
    }

    /** A new empty string. */
    public static MutableString getScratchBuffer()
    {
        return new MutableString();
    }

    /** Drops a pair of matching quotes around the text; other text is returned as it is. */
    public static MutableString stripEnclosing(MutableString s, boolean unused)
    {
        int n = lengthOf(s);
        if (n >= 2) {
            char first = s.charAt(0);
            if ((first == '"' || first == '\'') && s.charAt(n - 1) == first) {
                return new MutableString(s.toString().substring(1, n - 1));
            }
        }
        return s;
    }

    public static TextBuilder substringFrom(MutableString s, int start)
    {
        return makeKey(s.substringFrom(start));
    }

    public static boolean equalsText(MutableString s, String text)
    {
        return s != null && text != null && s.toString().equals(text);
    }

    public static boolean equalsString(MutableString s, String text)
    {
        return equalsText(s, text);
    }

    public static boolean textMatches(MutableString s, String text)
    {
        return equalsText(s, text);
    }

    public static boolean equalsValue(MutableString a, MutableString b)
    {
        return a != null && b != null && a.toString().equals(b.toString());
    }

    public static boolean isEqualValue(MutableString a, MutableString b)
    {
        return equalsValue(a, b);
    }

    /**
     * Compares the start of text with prefix: 0 when text begins with prefix, otherwise the order
     * of the compared part (negative or positive).
     */
    public static int compareText(MutableString text, MutableString prefix)
    {
        String t = text != null ? text.toString() : "";
        String p = prefix.toString();
        String head = t.length() > p.length() ? t.substring(0, p.length()) : t;
        return head.compareTo(p);
    }

    /** A new string with the same text, or null for null. */
    public static MutableString copyOrDefault(MutableString s, boolean unused, Constants.TriState mode)
    {
        return s != null ? new MutableString(s.toString()) : null;
    }

    public static MutableString copyOrDefault(MutableString s, boolean unused, ValueTypes.Copy mode)
    {
        return s != null ? new MutableString(s.toString()) : null;
    }

    public static MutableString copyOrDefault(String s, boolean unused, Constants.TriState mode)
    {
        return s != null ? new MutableString(s) : null;
    }

    public static MutableString copyOrDefault(MutableString s, boolean unused, com.valroro.o2.formula.datetime.CodecTypes.BoolState mode)
    {
        return s != null ? new MutableString(s.toString()) : null;
    }

    public static MutableString copyOrDefault(MutableString s, boolean unused, com.valroro.o2.formula.runtime.RuntimeEnums.TriBool mode)
    {
        return s != null ? new MutableString(s.toString()) : null;
    }

    public static MutableString wrapString(String s, boolean unused, Constants.TriState mode)
    {
        return new MutableString(s);
    }

    public static MutableString wrapString(String s, boolean unused, Constants.CopyMode mode)
    {
        return new MutableString(s);
    }

    /** A builder holding a copy of s, or null for null. */
    public static TextBuilder makeKeyOrNull(MutableString s, boolean unused)
    {
        if (s == null) {
            return null;
        }
        TextBuilder b = new TextBuilder();
        b.append(s.toString());
        return b;
    }

    /**
     * Splits s at the first sep: before goes into head, after into tail, each a new builder.
     * False (holders left as they are) when sep is not in s.
     */
    public static boolean split(MutableString s, char sep, CellHolder head, CellHolder tail)
    {
        int at = s != null ? indexOfChar(s, sep) : -1;
        if (at < 0) {
            return false;
        }
        String t = s.toString();
        head.replaceCell(toBuilder(t.substring(0, at), false));
        tail.replaceCell(toBuilder(t.substring(at + 1), false));
        return true;
    }

    /** Appends to parts each piece of s between the separators, as new strings. */
    public static void split(MutableString s, char sep, NodeList parts)
    {
        String t = s.toString();
        int start = 0;
        for (int at = t.indexOf(sep); ; at = t.indexOf(sep, start)) {
            MutableString piece = new MutableString(at < 0 ? t.substring(start) : t.substring(start, at));
            appendItem(parts, piece, false);
            if (at < 0) {
                return;
            }
            start = at + 1;
        }
    }

    public static TextBuilder newStringBuilder()
    {
        return new TextBuilder();
    }

    public static void appendChar(TextBuilder b, char ch)
    {
        b.append(String.valueOf(ch));
    }

    /** Puts ch in front (the callers build digits and prefixes right to left with it). */
    public static void appendChar2(TextBuilder b, char ch)
    {
        b.insert(String.valueOf(ch), 0);
    }

    public static void appendIfNotNull(TextBuilder b, MutableString s)
    {
        if (s != null) {
            b.append(s);
        }
    }

    public static void append(TextBuilder b, char ch)
    {
        b.append(String.valueOf(ch));
    }

    public static void prepend(TextBuilder b, char ch)
    {
        b.insert(String.valueOf(ch), 0);
    }

    public static void prependText(TextBuilder b, MutableString s)
    {
        if (s != null) {
            b.insert(s, 0);
        }
    }

    /** A node of a parse tree's child list, or null past the end. */
    public static BaseValue parseNodeAt(ArrayValue children, int index)
    {
        return index >= 0 && index < countItems(children) ? itemAt(children, index) : null;
    }

    /** The first node of a parse tree's child list, or null when it has none. */
    public static BaseValue parseNodeFirstChild(ArrayValue children)
    {
        return parseNodeAt(children, 0);
    }

    /** The last node of a parse tree's child list, or null when it has none. */
    public static BaseValue parseNodeLastChild(ArrayValue children)
    {
        int n = countItems(children);
        return n > 0 ? itemAt(children, n - 1) : null;
    }

    /** The text after its first count chars (MID's start). */
    public static MutableString prefixWith(MutableString s, int count)
    {
        String t = s.toString();
        return new MutableString(count >= t.length() ? "" : t.substring(Math.max(0, count)));
    }

    /** The first count chars (MID's length). */
    public static MutableString firstChars(MutableString s, int count)
    {
        String t = s.toString();
        return new MutableString(t.substring(0, Math.max(0, Math.min(count, t.length()))));
    }

    /** Puts s in front, e.g. "word/" before a part name. */
    public static void prefixWith(TextBuilder b, MutableString s)
    {
        prependText(b, s);
    }

    /** Deletes count chars from start. */
    public static void deleteSpan(TextBuilder b, int start, int count)
    {
        b.delete(new Range(start, count));
    }

    /** Replaces count chars from start with s. */
    public static void replaceSpan(TextBuilder b, int start, int count, MutableString s)
    {
        b.replace(new Range(start, count), s);
    }

    public static MutableString fromChars(char[] chars, int offset, int count)
    {
        return new MutableString(new String(chars, offset, count));
    }

    public static boolean containsNonAscii(char[] chars, int offset, int count)
    {
        for (int i = offset; i < offset + count; ++i) {
            if (chars[i] > 127) {
                return true;
            }
        }
        return false;
    }

    /** Decodes count bytes from offset in the given encoding (see MutableString.setBytes). */
    public static MutableString decodeBytes(byte[] data, int offset, int count, StringEncoding enc)
    {
        byte[] part = new byte[count];
        // an empty record keeps no bytes (null data): an empty text
        if (count > 0)
            System.arraycopy(data, offset, part, 0, count);
        return new MutableString().setBytes(part, 0, count, enc);
    }

    public static MutableString readBytes(byte[] data, int offset, int count, StringEncoding enc)
    {
        return decodeBytes(data, offset, count, enc);
    }

    /** The text as UTF-16LE, low byte first: what decodeBytes reads back with NSUnicodeStringEncoding. */
    public static byte[] toUtf16LeBytes(MutableString s)
    {
        String text = s.toString();
        byte[] bytes = new byte[text.length() * 2];
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            bytes[i * 2] = (byte) c;
            bytes[i * 2 + 1] = (byte) (c >>> 8);
        }
        return bytes;
    }

    public static MutableString decodeAscii(byte[] data, int offset, int count)
    {
        return decodeBytes(data, offset, count, StringEncoding.NSASCIIStringEncoding);
    }

    public static MutableString decodeUtf8(byte[] data, int count)
    {
        return new MutableString(new String(data, 0, count, Charset.forName("UTF-8")));
    }

    // ---- byte buffers ----

    public static int countBytes(ByteBuilder b)
    {
        return b != null ? b.size() : 0;
    }

    public static int countElements(BytesValue b)
    {
        return b != null ? b.size() : 0;
    }

    /** Appends and returns the builder, a new one when b is null. */
    public static ByteBuilder appendByte(ByteBuilder b, byte value, int unused)
    {
        if (b == null) {
            b = new ByteBuilder();
        }
        b.append(value);
        return b;
    }

    public static ByteBuilder appendBytes(ByteBuilder b, byte[] data, int offset, int count, int unused)
    {
        if (b == null) {
            b = new ByteBuilder();
        }
        b.append(data, offset, count);
        return b;
    }

    /** A builder holding a copy of count bytes from offset. */
    public static ByteBuilder bytesFrom(byte[] data, int offset, int count)
    {
        ByteBuilder b = new ByteBuilder();
        if (data != null && count > 0) {
            b.append(data, offset, count);
        }
        return b;
    }

    // ---- readers (little-endian) ----

    public static byte readByte(RecordReader r)
    {
        return r.readByte();
    }

    public static int readUnsignedShort(RecordReader r)
    {
        int lo = r.readByte() & 0xFF;
        int hi = r.readByte() & 0xFF;
        return hi << 8 | lo;
    }

    public static char readChar2(RecordReader r)
    {
        return (char) readUnsignedShort(r);
    }

    public static char charOf(RecordReader r)
    {
        return (char) readUnsignedShort(r);
    }

    public static int readInt(RecordReader r)
    {
        int lo = readUnsignedShort(r);
        int hi = readUnsignedShort(r);
        return hi << 16 | lo;
    }

    public static int getRowCount(RecordReader r)
    {
        return readInt(r);
    }

    public static int getHeaderCount(RecordReader r)
    {
        return readInt(r);
    }

    public static long readUnsignedInt(RecordReader r)
    {
        return readInt(r) & 0xFFFFFFFFL;
    }

    public static int readUInt16(RecordReader r)
    {
        return readUnsignedShort(r);
    }

    public static int readIntFrom(RecordReader r)
    {
        return readInt(r);
    }

    /** Reads count UTF-16 chars; false when the reader ran short. */
    public static boolean readCharsLoop(RecordReader r, char[] dst, int count, boolean unused)
    {
        if (r.remaining() < count * 2) {
            return false;
        }
        for (int i = 0; i < count; ++i) {
            dst[i] = readChar2(r);
        }
        return true;
    }

    public static boolean readChars(RecordReader r, char[] dst, int count, boolean unused)
    {
        return readCharsLoop(r, dst, count, unused);
    }

    public static short shortOf(RecordReader r)
    {
        return (short) readUnsignedShort(r);
    }

    public static short readShort(RecordReader r)
    {
        return (short) readUnsignedShort(r);
    }

    public static char readChar(RecordReader r)
    {
        return (char) readUnsignedShort(r);
    }

    public static int countGroups(RecordReader r)
    {
        return readInt(r);
    }

    public static int readInt32(RecordReader r)
    {
        return readInt(r);
    }

    /** A 32-bit little-endian length; values past 2^31 come back negative. */
    public static int readUInt32(RecordReader r)
    {
        return readInt(r);
    }

    public static int readIntAlt(RecordReader r)
    {
        return readInt(r);
    }

    public static int readInt32Value(RecordReader r)
    {
        return readInt(r);
    }

    public static int readIntValue(RecordReader r)
    {
        return readInt(r);
    }

    public static int readLength(RecordReader r)
    {
        return readInt(r);
    }

    public static long readLong(RecordReader r)
    {
        long lo = readInt(r) & 0xFFFFFFFFL;
        long hi = readInt(r) & 0xFFFFFFFFL;
        return hi << 32 | lo;
    }

    /** An IEEE double, 8 bytes. */
    public static double readDouble(RecordReader r)
    {
        return Double.longBitsToDouble(readLong(r));
    }

    /** An IEEE float, 4 bytes. */
    public static float readFloat(RecordReader r)
    {
        return Float.intBitsToFloat(readInt(r));
    }

    /** One byte; any value but 0 is true. */
    public static boolean hasFlag(RecordReader r)
    {
        return r.readByte() != 0;
    }

    public static boolean readPresence(RecordReader r)
    {
        return hasFlag(r);
    }

    /** Reads count bytes to offset; false when fewer were left. */
    public static boolean readInto(RecordReader r, byte[] dst, int offset, int count, boolean unused)
    {
        return r.readBytes(dst, offset, count) == count;
    }

    public static boolean readBytesRange(RecordReader r, byte[] dst, int offset, int count, boolean unused)
    {
        return readInto(r, dst, offset, count, unused);
    }

    public static boolean readBytesLoop(RecordReader r, byte[] dst, int count, boolean unused)
    {
        return readInto(r, dst, 0, count, unused);
    }

    /** A value holding the next count bytes, or null when fewer were left. */
    public static ByteBuilder readBytes(RecordReader r, int count, boolean unused)
    {
        byte[] data = new byte[count];
        return readInto(r, data, 0, count, unused) ? new ByteBuilder().setContent(data, count) : null;
    }

    public static boolean readIntInto(RecordReader r, IntHolder value)
    {
        if (r.remaining() < 4) {
            return false;
        }
        value.set(readInt(r));
        return true;
    }

    /** Reads an int32 into holder. */
    public static boolean readToHolder(RecordReader r, ByteBuf holder)
    {
        if (r.remaining() < 4) {
            return false;
        }
        holder.set(readInt(r));
        return true;
    }

    public static boolean readByteBuf(RecordReader r, ByteBuf holder)
    {
        return readToHolder(r, holder);
    }

    /** Reads a u16 into holder. */
    public static boolean readCharInto(RecordReader r, CharHolder holder, boolean unused)
    {
        if (r.remaining() < 2) {
            return false;
        }
        holder.set(readChar2(r));
        return true;
    }

    public static boolean readFlagChecked(RecordReader r, ByteSink holder, boolean unused)
    {
        if (r.remaining() < 2) {
            return false;
        }
        holder.set(readChar2(r));
        return true;
    }

    // ---- writers (little-endian) ----

    public static boolean writeByte(BiffWriter w, byte value)
    {
        return w.writeByte(value);
    }

    public static boolean writeShort(BiffWriter w, int value)
    {
        return w.writeByte((byte) value) && w.writeByte((byte) (value >>> 8));
    }

    public static boolean writeUnsignedShort(BiffWriter w, int value)
    {
        return writeShort(w, value);
    }

    public static boolean writeChar(BiffWriter w, char value)
    {
        return writeShort(w, value);
    }

    public static boolean writeUnsignedInt(BiffWriter w, long value)
    {
        return writeInt(w, (int) value);
    }

    public static boolean writeCharPair(BiffWriter w, char value)
    {
        return writeShort(w, value);
    }

    public static boolean writeCharToStream(BiffWriter w, char value)
    {
        return writeShort(w, value);
    }

    public static boolean writeInt(BiffWriter w, int value)
    {
        return writeShort(w, value) && writeShort(w, value >>> 16);
    }

    public static boolean matchesAt(BiffWriter w, int value)
    {
        return writeInt(w, value);
    }

    public static boolean isBlankAt(BiffWriter w, int value)
    {
        return writeInt(w, value);
    }

    public static boolean sliceValue(BiffWriter w, int value)
    {
        return writeInt(w, value);
    }

    public static boolean sliceValue(BiffWriter w, char value)
    {
        return writeShort(w, value);
    }

    public static boolean matchesChar(BiffWriter w, char value)
    {
        return writeShort(w, value);
    }

    public static boolean writeWord(BiffWriter w, char value)
    {
        return writeShort(w, value);
    }

    public static boolean writeCharValue(BiffWriter w, char value)
    {
        return writeShort(w, value);
    }

    /** count chars from offset as UTF-16. */
    public static boolean validateChars(BiffWriter w, char[] chars, int offset, int count)
    {
        boolean ok = true;
        for (int i = offset; ok && i < offset + count; ++i) {
            ok = writeShort(w, chars[i]);
        }
        return ok;
    }

    public static boolean writeUInt8(BiffWriter w, byte value)
    {
        return w.writeByte(value);
    }

    public static boolean testByte(BiffWriter w, byte value)
    {
        return w.writeByte(value);
    }

    public static boolean writeFloat(BiffWriter w, float value)
    {
        return writeInt(w, Float.floatToIntBits(value));
    }

    public static boolean matchesByte(BiffWriter w, byte value)
    {
        return w.writeByte(value);
    }

    public static boolean charValueAt(BiffWriter w, int value)
    {
        return w.writeByte((byte) value);
    }

    public static boolean matchesInt(BiffWriter w, int value)
    {
        return writeInt(w, value);
    }

    public static boolean writeInt32(BiffWriter w, int value)
    {
        return writeInt(w, value);
    }

    public static boolean writeIntToStream(BiffWriter w, int value)
    {
        return writeInt(w, value);
    }

    public static boolean hasValue(BiffWriter w, int value)
    {
        return writeInt(w, value);
    }

    public static boolean writeIntBytes(BiffWriter w, int value)
    {
        return writeInt(w, value);
    }

    public static boolean writeLong(BiffWriter w, long value)
    {
        return writeInt(w, (int) value) && writeInt(w, (int) (value >>> 32));
    }

    public static boolean writeDouble(BiffWriter w, double value)
    {
        return writeLong(w, Double.doubleToLongBits(value));
    }

    public static boolean matchesFloat(BiffWriter w, float value)
    {
        return writeInt(w, Float.floatToIntBits(value));
    }

    /** One byte, 1 for true. */
    public static boolean writeBool(BiffWriter w, boolean value)
    {
        return w.writeByte((byte) (value ? 1 : 0));
    }

    public static boolean writeBoolean(BiffWriter w, boolean value)
    {
        return writeBool(w, value);
    }

    public static boolean writeBytes(BiffWriter w, byte[] data, int offset, int count)
    {
        return w.writeBytes(data, offset, count) == count;
    }

    public static boolean writeByteRange(BiffWriter w, byte[] data, int offset, int count)
    {
        return writeBytes(w, data, offset, count);
    }

    /** count chars from offset as UTF-16. */
    public static boolean matchesCharRange(BiffWriter w, char[] chars, int offset, int count)
    {
        return validateChars(w, chars, offset, count);
    }

    public static boolean writeFully(BiffWriter w, byte[] data, int offset, int count)
    {
        return writeBytes(w, data, offset, count);
    }

    public static boolean writeByteArray(BiffWriter w, byte[] data, int offset, int count)
    {
        return writeBytes(w, data, offset, count);
    }

    public static boolean writeBuffer(BiffWriter w, BytesValue data)
    {
        return writeBytes(w, data.getData(), 0, data.size());
    }

    public static boolean writeText(BiffWriter w, MutableString text, boolean unused)
    {
        return writeUtf8(w, text, unused);
    }

    /** Writes the text as UTF-8 bytes, without a terminator. */
    public static boolean writeUtf8(BiffWriter w, MutableString text, boolean unused)
    {
        byte[] data = text.toString().getBytes(Charset.forName("UTF-8"));
        return writeBytes(w, data, 0, data.length);
    }

    // ---- serial dates: days since 1899-12-30 (1900 system, with its fictitious 29 Feb 1900)
    // or since 1904-01-01 (1904 system); the fraction is the time of day, in local time ----

    private static final long MILLIS_PER_DAY = 86400000L;

    private static Calendar calendarOf(DateTimeValue date)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Math.round(date.secondsSince(DateTimeValue.epoch()) * 1000.0));
        return c;
    }

    private static Calendar serialBase(boolean use1904)
    {
        Calendar c = Calendar.getInstance();
        c.clear();
        if (use1904) {
            c.set(1904, Calendar.JANUARY, 1);
        } else {
            c.set(1899, Calendar.DECEMBER, 30);
        }
        return c;
    }

    /** Days from 1 Jan 1970 to the given date of the proleptic Gregorian calendar. */
    private static long civilDays(int year, int month, int day)
    {
        int y = month <= 2 ? year - 1 : year;
        int era = (y >= 0 ? y : y - 399) / 400;
        int yoe = y - era * 400;
        int doy = (153 * (month + (month > 2 ? -3 : 9)) + 2) / 5 + day - 1;
        int doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        return era * 146097L + doe - 719468;
    }

    /** The serial number of a local date and time. */
    public static double toSerialNumber(DateTimeValue date, boolean use1904)
    {
        Calendar c = calendarOf(date);
        Calendar base = serialBase(use1904);
        long days = civilDays(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
                - civilDays(base.get(Calendar.YEAR), base.get(Calendar.MONTH) + 1, base.get(Calendar.DAY_OF_MONTH));
        if (!use1904 && days < 61) {
            // Serial 60 is the 29 Feb 1900 that never was: earlier dates are one lower.
            --days;
        }
        long millis = ((c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60L + c.get(Calendar.SECOND)) * 1000L
                + c.get(Calendar.MILLISECOND);
        return days + millis / (double) MILLIS_PER_DAY;
    }

    /** The local date and time of a serial number. */
    public static DateTimeValue toDate(double serial, boolean use1904)
    {
        if (!use1904 && serial < 60) {
            serial += 1;
        }
        long whole = (long) Math.floor(serial);
        Calendar c = serialBase(use1904);
        c.add(Calendar.DAY_OF_MONTH, (int) whole);
        c.set(Calendar.MILLISECOND, (int) Math.round((serial - whole) * MILLIS_PER_DAY));
        return new DateTimeValue(c.getTime());
    }

    /** The local fields of date; month runs 1 to 12. */
    public static void readDateParts(DateTimeValue date, ByteBuf year, ByteBuf month, ByteBuf day, ByteBuf hour,
            ByteBuf minute, ByteBuf second, boolean unused)
    {
        Calendar c = calendarOf(date);
        year.setValue(c.get(Calendar.YEAR));
        month.setValue(c.get(Calendar.MONTH) + 1);
        day.setValue(c.get(Calendar.DAY_OF_MONTH));
        hour.setValue(c.get(Calendar.HOUR_OF_DAY));
        minute.setValue(c.get(Calendar.MINUTE));
        second.setValue(c.get(Calendar.SECOND));
    }

    /** Days from later back to earlier: positive when the first date is the later one. */
    public static double daysBetween(DateTimeValue date, DateTimeValue other)
    {
        return toSerialNumber(date, true) - toSerialNumber(other, true);
    }

    public static boolean isLeapYear(int year)
    {
        return daysInMonth(2, year) == 29;
    }

    // ---- comparisons: -1, 0 or 1 ----

    public static int compareNumbers(double a, double b)
    {
        return a < b ? -1 : (a > b ? 1 : 0);
    }

    /** false sorts before true. */
    public static int compareBooleans(boolean a, boolean b)
    {
        return a == b ? 0 : (a ? 1 : -1);
    }

    // ---- numbers as text ----

    /**
     * The General format: up to 15 significant digits, no trailing zeros, the locale's decimal
     * separator and, with useSeparators, its thousands separator. Magnitudes below 1e-9 or from
     * 1e11 up are written as d.ddddE+xx.
     */
    public static void appendGeneralNumber(TextBuilder b, double value, boolean useSeparators)
    {
        double mag = Math.abs(value);
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            b.append(Double.toString(value));
            return;
        }
        if (mag != 0 && (mag < 1.0E-9 || mag >= 1.0E11)) {
            java.math.BigDecimal d = new java.math.BigDecimal(value).round(new java.math.MathContext(6));
            int exp = d.precision() - d.scale() - 1;
            String digits = d.unscaledValue().abs().toString().replaceAll("0+$", "");
            StringBuilder t = new StringBuilder();
            if (value < 0) {
                t.append('-');
            }
            t.append(digits.charAt(0));
            if (digits.length() > 1) {
                t.append(decimalSeparator).append(digits, 1, digits.length());
            }
            t.append(exp < 0 ? "E-" : "E+");
            int e = Math.abs(exp);
            if (e < 10) {
                t.append('0');
            }
            t.append(e);
            b.append(t.toString());
            return;
        }
        String plain = new java.math.BigDecimal(value).round(new java.math.MathContext(15)).stripTrailingZeros()
                .toPlainString();
        boolean negative = plain.startsWith("-");
        if (negative) {
            plain = plain.substring(1);
        }
        int point = plain.indexOf('.');
        String whole = point < 0 ? plain : plain.substring(0, point);
        StringBuilder t = new StringBuilder();
        if (negative) {
            t.append('-');
        }
        for (int i = 0; i < whole.length(); ++i) {
            if (useSeparators && i > 0 && (whole.length() - i) % 3 == 0) {
                t.append(thousandsSeparator);
            }
            t.append(whole.charAt(i));
        }
        if (point >= 0) {
            t.append(decimalSeparator).append(plain.substring(point + 1));
        }
        b.append(t.toString());
    }

    /** Appends text to the builder the holder holds. */
    public static void appendValue2(CellHolder holder, MutableString text)
    {
        holderBuilder(holder).append(text);
    }

    /** Writes a 16-bit char, little-endian. */
    public static boolean containsChar(BiffWriter w, char value)
    {
        return writeChar(w, value);
    }

    /** Writes the low 16 bits of value, little-endian. */
    public static boolean charAt(BiffWriter w, int value)
    {
        return writeShort(w, value);
    }

    /** Writes a 32-bit int, little-endian. */
    public static boolean groupSubstring(BiffWriter w, int value)
    {
        return writeInt(w, value);
    }

    /** Removes and releases the item at index. */
    public static void clearAt(ArrayValue list, int index)
    {
        removeAt(list, index, true);
    }

    public static BaseValue removeItem(ArrayValue list, int index, boolean release)
    {
        return removeAt(list, index, release);
    }

    public static void insertItem(ArrayValue list, BaseValue item, int index, boolean retain)
    {
        insert(list, item, index, retain);
    }

    /** Writes a 16-bit char, little-endian. */
    public static boolean lastIndexOfChar(BiffWriter w, char value)
    {
        return writeChar(w, value);
    }

    /** Last index of part in s, or -1. */
    public static int lastIndexOfText(MutableString s, String part)
    {
        return s.toString().lastIndexOf(part);
    }

    /** The text of s from index start on. */
    public static TextBuilder charValueAt(MutableString s, int start)
    {
        return substringFrom(s, start);
    }

    /** count chars from offset as UTF-16. */
    public static boolean writeCharsRange(BiffWriter w, char[] chars, int offset, int count)
    {
        return validateChars(w, chars, offset, count);
    }

    // ---- spreadsheet records and formulas: more names for the stream helpers ----

    /** 16-bit little-endian words and 32-bit ints, as the BIFF records store them. */
    public static int readWordValue(RecordReader r) { return readUnsignedShort(r); }
    public static int readFlagWord(RecordReader r) { return readUnsignedShort(r); }
    public static int readWord(RecordReader r) { return readUnsignedShort(r); }
    public static char readRecordChar(RecordReader r) { return readChar2(r); }
    public static int readRecordInt(RecordReader r) { return readInt(r); }
    public static byte readRecordByte(RecordReader r) { return r.readByte(); }
    public static boolean readPayloadBytes(RecordReader r, byte[] dst, int offset, int count, boolean unused) { return readBytesRange(r, dst, offset, count, unused); }
    public static boolean verifyBytes(BiffWriter w, byte[] data, int offset, int count) { return writeBytes(w, data, offset, count); }
    public static boolean writePayloadBytes(BiffWriter w, byte[] data, int offset, int count) { return writeBytes(w, data, offset, count); }
    public static boolean writeCountChar(BiffWriter w, char value) { return writeChar(w, value); }
    public static boolean indexOfChar(BiffWriter w, char value) { return writeChar(w, value); }

    private static byte[] md5(byte[] data, int length)
    {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.update(data, 0, length);
            return md.digest();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The 16-byte RC4 key of one block of a binary file encrypted with the password (RC4 with
     * MD5): H0 = MD5(password as UTF-16LE); H1 = MD5 of sixteen copies of (the first 5 bytes of
     * H0 and the 16-byte salt); key = MD5(the first 5 bytes of H1 and the block number as 32-bit
     * little-endian).
     */
    public static byte[] deriveKey(MutableString password, byte[] salt, int block)
    {
        byte[] pw = password.toString().getBytes(Charset.forName("UTF-16LE"));
        byte[] h0 = md5(pw, pw.length);
        byte[] buf = new byte[16 * 21];
        for (int i = 0; i < 16; ++i) {
            System.arraycopy(h0, 0, buf, i * 21, 5);
            System.arraycopy(salt, 0, buf, i * 21 + 5, 16);
        }
        byte[] h1 = md5(buf, buf.length);
        byte[] last = new byte[9];
        System.arraycopy(h1, 0, last, 0, 5);
        last[5] = (byte) block;
        last[6] = (byte) (block >>> 8);
        last[7] = (byte) (block >>> 16);
        last[8] = (byte) (block >>> 24);
        return md5(last, last.length);
    }
    public static boolean readToSink(RecordReader r, ByteSink holder, boolean unused) { return readFlagChecked(r, holder, unused); }

    public static boolean hasWideChars(MutableString s)
    {
        char[] chars = s.toString().toCharArray();
        return hasWideChars(chars, 0, chars.length);
    }
    public static boolean writeRecordType(BiffWriter w, char value) { return writeChar(w, value); }
    public static boolean writeRecordLength(BiffWriter w, char value) { return writeChar(w, value); }
    public static boolean writeRecordInt(BiffWriter w, int value) { return writeInt(w, value); }
    public static boolean writeRecordByte(BiffWriter w, byte value) { return w.writeByte(value); }

    // ---- presentation and drawing records: more names for the stream and list helpers ----

    public static int readFlags(RecordReader r) { return readInt(r); }
    public static int readCount(RecordReader r) { return readInt(r); }
    public static int readValue(RecordReader r) { return readInt(r); }
    public static int readIndex(RecordReader r) { return readInt(r); }
    public static int readCode(RecordReader r) { return readInt(r); }
    public static int readPackedInt(RecordReader r) { return readInt(r); }
    public static int readDuration(RecordReader r) { return readInt(r); }
    public static int readOffset(RecordReader r) { return readInt(r); }
    public static int getDepth(RecordReader r) { return readInt(r); }
    public static int readRunCount(RecordReader r) { return readInt(r); }
    public static int readUnsignedByte(RecordReader r) { return r.readByte() & 0xFF; }
    public static byte readUInt8(RecordReader r) { return r.readByte(); }
    public static byte readByteFromReader(RecordReader r) { return r.readByte(); }
    /** One byte, as an unsigned count. */
    public static char readByteCount(RecordReader r) { return (char) (r.readByte() & 0xFF); }
    public static char readCharValue(RecordReader r) { return readChar2(r); }
    public static char readCharFrom(RecordReader r) { return readChar2(r); }
    public static int getColumnCount(RecordReader r) { return readUnsignedShort(r); }
    public static boolean readBoolean(RecordReader r) { return hasFlag(r); }
    public static boolean readBytesFixed(RecordReader r, byte[] dst, int offset, int count, boolean unused) { return readBytesRange(r, dst, offset, count, unused); }

    /** A 16-bit length, then that many chars of bytesPerChar bytes each (1: Latin-1, 2: UTF-16). */
    public static boolean readUnicodeString(RecordReader r, CellHolder holder, int bytesPerChar)
    {
        int count = readUnsignedShort(r);
        char[] chars = new char[count];
        for (int i = 0; i < count; ++i) {
            chars[i] = bytesPerChar == 1 ? (char) (r.readByte() & 0xFF) : readChar2(r);
        }
        holder.setCell(new MutableString(new String(chars)));
        return true;
    }

    /** The counterpart of readUnicodeString with one byte per char. */
    public static boolean writeValue(BiffWriter w, MutableString text)
    {
        String s = text != null ? text.toString() : "";
        boolean ok = writeShort(w, s.length());
        for (int i = 0; ok && i < s.length(); ++i) {
            ok = w.writeByte((byte) s.charAt(i));
        }
        return ok;
    }

    public static boolean matchesBytes(BiffWriter w, byte[] data, int offset, int count) { return writeBytes(w, data, offset, count); }
    public static boolean matchesBytes(BiffWriter w, BytesValue data) { return writeBuffer(w, data); }
    public static boolean writeBytesFixed(BiffWriter w, byte[] data, int offset, int count) { return writeBytes(w, data, offset, count); }
    public static boolean matchesFlags(BiffWriter w, int value) { return writeInt(w, value); }
    public static boolean writeFlags(BiffWriter w, int value) { return writeInt(w, value); }
    public static boolean writeDuration(BiffWriter w, int value) { return writeInt(w, value); }
    public static boolean writeOffset(BiffWriter w, int value) { return writeInt(w, value); }
    public static boolean writeValue(BiffWriter w, int value) { return writeInt(w, value); }
    public static boolean checkInt(BiffWriter w, int value) { return writeInt(w, value); }
    public static boolean checkChar(BiffWriter w, int value) { return writeInt(w, value); }
    public static boolean matchesZeroAt(BiffWriter w, int value) { return writeInt(w, value); }
    public static boolean checkChar(BiffWriter w, char value) { return writeChar(w, value); }
    public static boolean writeCharToBuffer(BiffWriter w, char value) { return writeChar(w, value); }
    public static boolean writeUInt16(BiffWriter w, char value) { return writeChar(w, value); }
    public static boolean writeChar16(BiffWriter w, char value) { return writeChar(w, value); }
    public static boolean hasChar(BiffWriter w, char value) { return writeChar(w, value); }
    public static boolean isDigitAt(BiffWriter w, int value) { return writeShort(w, value); }
    public static boolean checkByte(BiffWriter w, byte value) { return w.writeByte(value); }
    public static boolean writeByteToBuffer(BiffWriter w, byte value) { return w.writeByte(value); }
    /** One byte, the counterpart of readByteCount. */
    public static boolean matchesByteCount(BiffWriter w, char value) { return w.writeByte((byte) value); }
    public static boolean writeChars(BiffWriter w, char[] chars, int offset, int count) { return validateChars(w, chars, offset, count); }
    public static boolean verifyChars(BiffWriter w, char[] chars, int offset, int count) { return validateChars(w, chars, offset, count); }
    public static boolean matchesChars(BiffWriter w, char[] chars, int offset, int count) { return validateChars(w, chars, offset, count); }

    /** The text as UTF-16 when wide, else one byte per char; terminated adds a zero char. */
    public static boolean writeStringFlags(BiffWriter w, MutableString text, boolean wide, boolean unused, boolean terminated)
    {
        String s = text != null ? text.toString() : "";
        boolean ok = true;
        for (int i = 0; ok && i < s.length(); ++i) {
            ok = wide ? writeChar(w, s.charAt(i)) : w.writeByte((byte) s.charAt(i));
        }
        if (ok && terminated) {
            ok = wide ? writeChar(w, (char) 0) : w.writeByte((byte) 0);
        }
        return ok;
    }

    public static MutableString copyString(MutableString s, boolean unused, com.valroro.o2.formula.io.BooleanTypes.OptionalBool mode)
    {
        return s != null ? s.copy() : null;
    }

    public static boolean isZero(ArrayValue list) { return countItems(list) == 0; }
    public static boolean isZero(double value) { return value == 0.0; }
    public static int getLength(ArrayValue list) { return countItems(list); }
    public static int getCount(ArrayValue list) { return countItems(list); }
    public static int countEntries(ArrayValue list) { return countItems(list); }
    public static NodeList getDefaultState2() { return new NodeList(); }
    public static void insertAt(ArrayValue list, BaseValue item, int index) { insert(list, item, index, false); }
    public static void insertAt(ArrayValue list, BaseValue item, int index, boolean retain) { insert(list, item, index, retain); }

    /**
     * Inserts item at index, shifting the items from there on; an index past the end appends (its
     * callers insert: CellStore.insertCell, SheetModel.shiftRowsDown, NumericSeries2's points).
     */
    public static void setOrInsertAt(ArrayValue list, BaseValue item, int index, boolean retain)
    {
        insert(list, item, index, retain);
    }

    /** Puts item at index, filling a shorter list up with nulls; the list takes its own reference. */
    public static void padWithNulls(ArrayValue list, int index, BaseValue item)
    {
        if (item != null) {
            item.retain();
        }
        list.set(index, item);
    }

    /** An RRGGBB hex text as an int; 0 for text that is not hex. */
    public static int parseHex(MutableString text)
    {
        try {
            return (int) Long.parseLong(text.toString().trim(), 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** compareNumbers after rounding both to digits decimals. */
    public static int compareNumbersWithPrecision(double a, double b, int digits)
    {
        return compareNumbers(roundToDigits(a, digits), roundToDigits(b, digits));
    }

    public static double roundToDigits(double value, int digits)
    {
        return new java.math.BigDecimal(Double.toString(value)).setScale(digits, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    public static double round(double value, int digits) { return roundToDigits(value, digits); }

    /** The extension of a file name or part target (after its last '.'), lowercased, as parseImageType compares it. */
    public static MutableString lowerCaseExtension(MutableString s)
    {
        String name = s.toString();
        return new MutableString(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
    }

    /** Removes leading and trailing white space in place. */
    public static void trimText(TextBuilder b)
    {
        b.setText(b.toString().trim());
    }

    /** The length of a C string: the bytes before the first zero byte. */
    public static int byteStringLength(byte[] bytes)
    {
        int n = 0;
        while (n < bytes.length && bytes[n] != 0) {
            ++n;
        }
        return n;
    }

    /** Removes count bytes at offset from the first length.get() bytes of data; length drops by count. */
    public static void shiftBytes(byte[] data, ByteBuf length, int offset, int count)
    {
        int n = length.get();
        System.arraycopy(data, offset + count, data, offset, n - offset - count);
        length.set(n - count);
    }

    // ---- formulas, number formats and sheets: more names for the text, list and number helpers ----

    private static TextBuilder holderBuilder(CellHolder holder)
    {
        if (holder.getCell() == null) {
            holder.setCell(new TextBuilder());
        }
        return (TextBuilder) holder.getCell();
    }

    /** A new builder holding a copy of s (empty for null). */
    public static TextBuilder makeKey(MutableString s)
    {
        TextBuilder b = new TextBuilder();
        if (s != null) {
            b.append(s.toString());
        }
        return b;
    }

    public static TextBuilder makeKey(MutableString s, boolean unused) { return makeKey(s); }
    public static TextBuilder copyText(MutableString s, boolean unused) { return makeKey(s); }
    public static TextBuilder createTextBuilder() { return new TextBuilder(); }

    /** The first count chars of s as a new builder. */
    public static TextBuilder prefix(MutableString s, int count)
    {
        String t = s.toString();
        return makeKey(new MutableString(t.substring(0, Math.max(0, Math.min(count, t.length())))));
    }

    /** Replaces the builder's text with s (LEFT and MID put their result into the argument's builder). */
    public static void writeValue(TextBuilder b, MutableString s) { if (s != null) b.setText(s.toString()); }
    public static void writeText(TextBuilder b, String s) { b.append(s); }
    public static void writeText(TextBuilder b, MutableString s) { b.append(s); }
    public static void appendText(TextBuilder b, String s) { b.append(s); }
    public static void appendText(TextBuilder b, MutableString s) { if (s != null) b.append(s.toString()); }
    public static void setText(TextBuilder b, MutableString s) { b.setText(s != null ? s.toString() : ""); }
    public static void prependChar(TextBuilder b, char ch) { b.insert(String.valueOf(ch), 0); }
    public static void appendText(CellHolder holder, String s) { holderBuilder(holder).append(s); }
    public static void appendString(CellHolder holder, String s) { holderBuilder(holder).append(s); }
    /** Puts s in front (the opening bracket of a negative number). */
    public static void prependTextIfNotNull(CellHolder holder, String s) { if (s != null) holderBuilder(holder).insert(s, 0); }
    public static void appendValue(CellHolder holder, MutableString s) { if (s != null) holderBuilder(holder).append(s.toString()); }
    /** Puts s in front (a leading currency symbol, a sheet name before '!'). */
    public static void appendFormatted(CellHolder holder, MutableString s) { prependCellText(holder, s); }
    public static void prependCellChar(CellHolder holder, char ch) { holderBuilder(holder).insert(String.valueOf(ch), 0); }
    public static void prependCellText(CellHolder holder, MutableString s) { if (s != null) holderBuilder(holder).insert(s.toString(), 0); }

    public static MutableString substringText(MutableString s, int start, int count) { return substring(s, start, count); }
    public static MutableString substring(MutableString s, int start) { return substringFrom(s, start); }
    public static MutableString substringOf(TextBuilder b, int start) { return substringFrom(b, start); }

    /** The first count chars of the text (all of it when count is larger). */
    public static MutableString textSubstring(TextBuilder b, int count)
    {
        String t = b.toString();
        return new MutableString(t.substring(0, Math.max(0, Math.min(count, t.length()))));
    }

    /** Index of the first char of s that is one of chars, or -1. */
    public static int indexOfAnyChar(MutableString s, MutableString chars)
    {
        String t = s.toString();
        String set = chars.toString();
        for (int i = 0; i < t.length(); ++i) {
            if (set.indexOf(t.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /** Index of part in s ignoring case, from start on, or -1 (text search as SEARCH does it). */
    public static int indexOfText(MutableString s, MutableString part, int start)
    {
        String t = s.toString().toLowerCase(Locale.ROOT);
        return t.indexOf(part.toString().toLowerCase(Locale.ROOT), Math.max(0, start));
    }

    public static int indexOfText(MutableString s, MutableString part) { return indexOfText(s, part, 0); }
    public static int indexOfText(MutableString s, String part) { return indexOfText(s, new MutableString(part), 0); }
    public static int indexOfString2(MutableString s, MutableString part) { return s.toString().indexOf(part.toString()); }
    public static int lastIndexOfString(MutableString s, MutableString part) { return s.toString().lastIndexOf(part.toString()); }

    /** Index of part in s with case, from start on, or -1 (as FIND does it). */
    public static int findTextPosition(MutableString s, MutableString part, int start)
    {
        return s.toString().indexOf(part.toString(), Math.max(0, start));
    }

    /** Text order ignoring case: -1, 0 or 1. */
    public static int compareValues(MutableString a, MutableString b)
    {
        int c = a.toString().compareToIgnoreCase(b.toString());
        return c < 0 ? -1 : (c > 0 ? 1 : 0);
    }

    public static int compareStrings(MutableString a, MutableString b) { return compareValues(a, b); }

    /** A new string: s with find replaced by replace (every one, or only the first). */
    public static MutableString replaceToken(MutableString s, String find, String replace, boolean all)
    {
        String t = s.toString();
        return new MutableString(all ? t.replace(find, replace) : t.replaceFirst(java.util.regex.Pattern.quote(find),
                java.util.regex.Matcher.quoteReplacement(replace)));
    }

    public static MutableString applyValues(MutableString s, MutableString find, MutableString replace, boolean all)
    {
        return replaceToken(s, find.toString(), replace.toString(), all);
    }

    /** Replaces every find in the builder by replace, in place. */
    public static void appendReplacement(TextBuilder b, MutableString find, MutableString replace, boolean unused)
    {
        b.setText(b.toString().replace(find.toString(), replace.toString()));
    }

    public static void appendReplaceStrings(TextBuilder b, String find, String replace, boolean unused)
    {
        b.setText(b.toString().replace(find, replace));
    }

    public static void replaceAll(BaseValue text, String find, String replace, boolean unused)
    {
        appendReplaceStrings((TextBuilder) text, find, replace, unused);
    }

    /** Each word starts with a capital and goes on in small letters (PROPER). */
    public static void toTitleCase(TextBuilder b)
    {
        String t = b.toString();
        StringBuilder r = new StringBuilder(t.length());
        boolean afterLetter = false;
        for (int i = 0; i < t.length(); ++i) {
            char c = t.charAt(i);
            r.append(afterLetter ? Character.toLowerCase(c) : Character.toUpperCase(c));
            afterLetter = Character.isLetter(c);
        }
        b.setText(r.toString());
    }

    public static MutableString escapeXml(MutableString s, boolean attribute) { return escape(s, attribute); }
    public static void splitByDelimiter(MutableString s, char sep, NodeList parts) { split(s, sep, parts); }
    public static MutableString numberToString(int value, int pad) { return fromInt(value, pad); }

    /** The text as a number; 0 when it is not one. */
    public static double parseDecimal(MutableString s)
    {
        try {
            return Double.parseDouble(s.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double toDouble(MutableString s) { return s != null ? parseDecimal(s) : 0; }

    /** A printf format with one value, e.g. "%08X". */
    public static MutableString sliceValue(MutableString format, int value)
    {
        return new MutableString(String.format(Locale.ROOT, format.toString(), value));
    }

    /** The list separator of the locale. */
    public static char getListSeparator()
    {
        return listSeparator;
    }

    /** The byte order mark of UTF-16 text: true, with littleEndian set, when there is one. */
    public static boolean detectBom(byte[] data, int length, com.valroro.text.BoolHolder littleEndian)
    {
        if (length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
            littleEndian.set(true);
            return true;
        }
        if (length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
            littleEndian.set(false);
            return true;
        }
        return false;
    }

    // lists

    public static int count(ArrayValue list) { return countItems(list); }
    public static boolean hasItems(ArrayValue list) { return list != null && list.size() > 0; }
    public static boolean hasNoItems(ArrayValue list) { return !hasItems(list); }
    public static void releaseItems(ArrayValue list) { releaseChildren(list); }
    public static BaseValue getDefaultStateAt(ArrayValue list, int index) { return index < countItems(list) ? itemAt2(list, index) : null; }
    public static void addProperty(ArrayValue list, BaseValue item, boolean retain) { appendItem(list, item, retain); }
    public static com.valroro.text.IntValue newIntValue(int value) { return com.valroro.text.IntValue.valueOf(value); }

    /** Releases the items and empties the list. */
    public static void clearItems(ArrayValue list)
    {
        releaseChildren(list);
        while (list.size() > 0) {
            list.removeAt(list.size() - 1);
        }
    }

    /** The item at index, or null past the end. */
    public static BaseValue getItemOrNull(ArrayValue list, int index, boolean unused)
    {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** Puts item at index (a shorter list is filled up with nulls); the item there before is released. */
    public static void setItem(ArrayValue list, int index, BaseValue item)
    {
        BaseValue old = index < list.size() ? list.get(index) : null;
        list.set(index, item);
        if (old != null && old != item) {
            old.release();
        }
    }

    /** Index of the com.valroro.text.IntValue item holding value, or -1. */
    public static int indexOfNumber(ArrayValue list, int value)
    {
        for (int i = 0, n = list != null ? list.size() : 0; i < n; ++i) {
            BaseValue item = list.get(i);
            if (item instanceof com.valroro.text.IntValue && ((com.valroro.text.IntValue) item).getValue() == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The used length: one past the last item that is not null, 0 when there is none (a row's
     * cells, CellAccessor.getCellIndex, which getUsedRowCount takes as "in use" when above 0).
     */
    public static int lastNonNullIndex(ArrayValue list)
    {
        for (int i = list.size() - 1; i >= 0; --i) {
            if (list.get(i) != null) {
                return i + 1;
            }
        }
        return 0;
    }

    /** Takes item out of the list (by identity) and releases it when release is set. */
    public static void removeChild(ArrayValue list, BaseValue item, boolean release)
    {
        int at = indexOfObject(list, item);
        if (at >= 0) {
            removeAt(list, at, release);
        }
    }

    /** Moves the item at from to index to; the items between shift by one. */
    public static void moveElement(ArrayValue list, int from, int to)
    {
        BaseValue item = list.get(from);
        list.removeAt(from);
        list.insert(to, item);
    }

    // numbers

    public static boolean isFiniteNumber(double value) { return !Double.isNaN(value) && !Double.isInfinite(value); }
    public static double absolute(double value) { return Math.abs(value); }
    public static double asinh(double x) { return Math.log(x + Math.sqrt(x * x + 1)); }
    public static double acosh(double x) { return Math.log(x + Math.sqrt(x * x - 1)); }
    public static double atanh(double x) { return 0.5 * Math.log((1 + x) / (1 - x)); }

    /** Rounded away from zero to the next even integer (EVEN). */
    public static double roundUpToEven(double x)
    {
        double r = Math.ceil(Math.abs(x) / 2) * 2;
        return x < 0 ? -r : r;
    }

    /** Rounded away from zero to the next odd integer (ODD); 0 gives 1. */
    public static double roundUpToOdd(double x)
    {
        double r = Math.ceil((Math.abs(x) - 1) / 2) * 2 + 1;
        return x < 0 ? -r : r;
    }

    /** Cut toward zero at places decimals (negative places cut integer digits). */
    public static double truncate(double value, int places)
    {
        return new java.math.BigDecimal(Double.toString(value)).setScale(places, java.math.RoundingMode.DOWN).doubleValue();
    }

    /** Rounded away from zero at places decimals (ROUNDUP). */
    public static double roundToPrecision(double value, int places)
    {
        return new java.math.BigDecimal(Double.toString(value)).setScale(places, java.math.RoundingMode.UP).doubleValue();
    }

    /** How many decimals the shortest text of value has (0 for whole numbers). */
    public static int countDecimals(double value)
    {
        java.math.BigDecimal d = new java.math.BigDecimal(Double.toString(value)).stripTrailingZeros();
        return Math.max(0, d.scale());
    }

    public static double average(double[] values, int count)
    {
        double sum = 0;
        for (int i = 0; i < count; ++i) {
            sum += values[i];
        }
        return sum / count;
    }

    public static void quickSortDoubles(double[] values, int first, int last) { java.util.Arrays.sort(values, first, last + 1); }
    public static void sortHead(double[] values, int count) { java.util.Arrays.sort(values, 0, count); }

    /** The middle of the first count values (the mean of the two middle ones for an even count). */
    public static double median(double[] values, int count)
    {
        double[] v = java.util.Arrays.copyOf(values, count);
        java.util.Arrays.sort(v);
        return count % 2 == 1 ? v[count / 2] : (v[count / 2 - 1] + v[count / 2]) / 2;
    }

    /** The value that occurs most often, the first one on a tie; NaN when none occurs twice. */
    public static double findMode(double[] values, int count)
    {
        double best = Double.NaN;
        int bestCount = 1;
        for (int i = 0; i < count; ++i) {
            int n = 0;
            for (int j = 0; j < count; ++j) {
                if (values[j] == values[i]) {
                    ++n;
                }
            }
            if (n > bestCount) {
                bestCount = n;
                best = values[i];
            }
        }
        return best;
    }

    /** The normal distribution: its density or, when cumulative, its distribution function. */
    public static double normalDistribution(double x, double mean, double stdDev, boolean cumulative)
    {
        double z = (x - mean) / stdDev;
        if (!cumulative) {
            return Math.exp(-z * z / 2) / (stdDev * Math.sqrt(2 * Math.PI));
        }
        // Abramowitz and Stegun 7.1.26 for erf, |error| below 1.5e-7.
        double t = 1 / (1 + 0.3275911 * Math.abs(z) / Math.sqrt(2));
        double erf = 1 - (((((1.061405429 * t - 1.453152027) * t) + 1.421413741) * t - 0.284496736) * t + 0.254829592) * t
                * Math.exp(-z * z / 2);
        return z >= 0 ? (1 + erf) / 2 : (1 - erf) / 2;
    }

    // finance (FV, PV, IPMT, PPMT); money paid out is negative, due at the period start when atStart

    public static double computeAnnuity(double rate, double periods, double presentValue, double payment, boolean atStart)
    {
        if (rate == 0) {
            return -(presentValue + payment * periods);
        }
        double growth = Math.pow(1 + rate, periods);
        return -(presentValue * growth + payment * (1 + rate * (atStart ? 1 : 0)) * (growth - 1) / rate);
    }

    public static double annuityValue(double rate, double periods, double payment, double futureValue, boolean atStart)
    {
        if (rate == 0) {
            return -(futureValue + payment * periods);
        }
        double growth = Math.pow(1 + rate, periods);
        return -(futureValue + payment * (1 + rate * (atStart ? 1 : 0)) * (growth - 1) / rate) / growth;
    }

    /** The interest part of the payment of period period (IPMT). */
    public static double interestPayment(double rate, double period, double periods, double presentValue,
            double futureValue, boolean atStart)
    {
        double payment = periodicPayment(rate, periods, presentValue, futureValue, atStart ? 1 : 0);
        double interest;
        if (period == 1) {
            interest = atStart ? 0 : -presentValue;
        } else if (atStart) {
            interest = computeAnnuity(rate, period - 2, presentValue, payment, true) - payment;
        } else {
            interest = computeAnnuity(rate, period - 1, presentValue, payment, false);
        }
        return interest * rate;
    }

    /** The principal part of the payment of period period (PPMT). */
    public static double principalPayment(double rate, double period, double periods, double presentValue,
            double futureValue, boolean atStart)
    {
        return periodicPayment(rate, periods, presentValue, futureValue, atStart ? 1 : 0)
                - interestPayment(rate, period, periods, presentValue, futureValue, atStart);
    }

    // numbers as text

    /** The number as d.dddE+xx: decimals digits after the point, or up to -decimals with trailing zeros cut. */
    public static void appendScientific(TextBuilder b, double value, int decimals)
    {
        int places = Math.abs(decimals);
        String t = String.format(Locale.ROOT, "%." + places + "E", value);
        int e = t.indexOf('E');
        String mantissa = t.substring(0, e);
        String exponent = t.substring(e + 1);
        if (decimals < 0 && mantissa.indexOf('.') >= 0) {
            mantissa = mantissa.replaceAll("0+$", "");
            if (mantissa.endsWith(".")) {
                mantissa = mantissa.substring(0, mantissa.length() - 1);
            }
        }
        char sign = exponent.charAt(0) == '-' ? '-' : '+';
        String digits = exponent.replaceAll("^[+-]", "");
        if (digits.length() < 2) {
            digits = "0" + digits;
        }
        b.append(mantissa.replace('.', decimalSeparator) + "E" + sign + digits);
    }

    public static void appendNumber(TextBuilder b, double value) { appendGeneralNumber(b, value, false); }
    public static void appendNumber(BaseValue b, double value) { appendGeneralNumber((TextBuilder) b, value, false); }
    public static void writeDouble(BaseValue b, double value, int decimals) { appendScientific((TextBuilder) b, value, decimals); }

    /** The shortest text that reads back as the same double, e.g. 0.1, 12 or 1E+21. */
    public static void writeDouble(TextBuilder b, double value, boolean unused)
    {
        String t = Double.toString(value);
        if (t.endsWith(".0")) {
            t = t.substring(0, t.length() - 2);
        }
        int e = t.indexOf('E');
        if (e >= 0) {
            String m = t.substring(0, e);
            if (m.endsWith(".0")) {
                m = m.substring(0, m.length() - 2);
            }
            String x = t.substring(e + 1);
            t = m + "E" + (x.startsWith("-") ? x : "+" + x);
        }
        b.append(t);
    }

    /** Fixed decimals, rounded half away from zero. */
    public static void appendFixedNumber(TextBuilder b, double value, int decimals)
    {
        java.math.BigDecimal d = new java.math.BigDecimal(Double.toString(value)).setScale(Math.max(0, decimals),
                java.math.RoundingMode.HALF_UP);
        b.append(d.toPlainString().replace('.', decimalSeparator));
    }

    /**
     * Up to digits significant digits with trailing zeros cut; magnitudes from low up to below high
     * (and zero) are written plainly, the others as d.dddE+xx.
     */
    public static void appendScaledNumber(TextBuilder b, double value, double low, double high, int digits, boolean unused)
    {
        double mag = Math.abs(value);
        if (value != 0 && (mag < low || mag >= high)) {
            appendScientific(b, value, -(digits - 1));
            return;
        }
        // a double holds 15 significant decimal digits; more would show its binary error (2.1 as 2.100000000000000089)
        java.math.BigDecimal d = new java.math.BigDecimal(value).round(new java.math.MathContext(Math.min(digits, 15))).stripTrailingZeros();
        b.append(d.toPlainString().replace('.', decimalSeparator));
    }

    /** Puts the thousands separator into the integer digits of the number text, in place. */
    public static void addThousandsSeparators(TextBuilder b)
    {
        String t = b.toString();
        int start = t.startsWith("-") ? 1 : 0;
        int end = start;
        while (end < t.length() && Character.isDigit(t.charAt(end))) {
            ++end;
        }
        char sep = thousandsSeparator;
        StringBuilder r = new StringBuilder(t.substring(0, start));
        for (int i = start; i < end; ++i) {
            if (i > start && (end - i) % 3 == 0) {
                r.append(sep);
            }
            r.append(t.charAt(i));
        }
        r.append(t.substring(end));
        b.setText(r.toString());
    }

    // dates: the local fields of a date

    public static boolean isNullDate(DateTimeValue date) { return date == null; }
    public static int dayOf(DateTimeValue date, boolean unused) { return calendarOf(date).get(Calendar.DAY_OF_MONTH); }
    public static int monthOf(DateTimeValue date, boolean unused) { return calendarOf(date).get(Calendar.MONTH) + 1; }
    public static int yearOf(DateTimeValue date, boolean unused) { return calendarOf(date).get(Calendar.YEAR); }
    public static int hourOf(DateTimeValue date, boolean unused) { return calendarOf(date).get(Calendar.HOUR_OF_DAY); }
    public static int minuteOf(DateTimeValue date, boolean unused) { return calendarOf(date).get(Calendar.MINUTE); }
    public static int secondOf(DateTimeValue date, boolean unused) { return calendarOf(date).get(Calendar.SECOND); }
    /** 1 for Sunday to 7 for Saturday. */
    public static int weekdayOf(DateTimeValue date, boolean unused) { return calendarOf(date).get(Calendar.DAY_OF_WEEK); }

    /** The week of the year, the week holding 1 January being week 1 and weeks starting on Sunday. */
    public static int weekOfYear(DateTimeValue date, boolean unused)
    {
        Calendar c = calendarOf(date);
        Calendar jan1 = (Calendar) c.clone();
        jan1.set(Calendar.DAY_OF_YEAR, 1);
        int offset = jan1.get(Calendar.DAY_OF_WEEK) - 1;
        return (c.get(Calendar.DAY_OF_YEAR) - 1 + offset) / 7 + 1;
    }

    /** The date of date with the time of day of time. */
    public static DateTimeValue addDateTime(DateTimeValue date, DateTimeValue time, boolean use1904)
    {
        double day = Math.floor(toSerialNumber(date, use1904));
        double t = toSerialNumber(time, use1904);
        return toDate(day + (t - Math.floor(t)), use1904);
    }

    public static MutableString formatPattern(Constants.TimeFormatType type) { return formatTimeType(type); }

    /** Built-in number formats 14, 16, 20 and 22 of the spreadsheet format. */
    public static MutableString getShortDateFormat() { return new MutableString("m/d/yyyy"); }
    public static MutableString getDayMonthFormat() { return new MutableString("d-mmm"); }
    public static MutableString getHourMinuteFormat() { return new MutableString("h:mm"); }
    public static MutableString getShortTimePattern() { return new MutableString("h:mm"); }
    public static MutableString getDateTimeFormat() { return new MutableString("m/d/yyyy h:mm"); }

    // ---- presentation and chart helpers: date fields, number text, stacks ----

    /** The current date and time, the value a date field shows. */
    public static DateTimeValue currentDate() { return new DateTimeValue(); }
    /** Month, 1 to 12. */
    public static int measureLength(DateTimeValue date, boolean unused) { return calendarOf(date).get(Calendar.MONTH) + 1; }
    public static MutableString weekdayName(int day) { return longDayName(day); }
    public static void splitDateTime(DateTimeValue date, ByteBuf year, ByteBuf month, ByteBuf day, ByteBuf hour,
            ByteBuf minute, ByteBuf second, boolean unused)
    {
        readDateParts(date, year, month, day, hour, minute, second, unused);
    }

    /** value in decimal, with leading zeros up to digits places. */
    public static MutableString formatInt(int value, int digits)
    {
        String s = Integer.toString(Math.abs(value));
        while (s.length() < digits) {
            s = "0" + s;
        }
        return new MutableString(value < 0 ? "-" + s : s);
    }

    public static MutableString formatNumber(int value, int digits) { return formatInt(value, digits); }
    /** A printf pattern with one int argument, e.g. ("%d", 7) gives "7". */
    public static MutableString formatNumber(String pattern, int value) { return new MutableString(String.format(Locale.ROOT, pattern, value)); }
    public static MutableString format(String pattern, int value) { return formatNumber(pattern, value); }
    public static MutableString formatString(String pattern, int value) { return formatNumber(pattern, value); }
    public static MutableString format(MutableString pattern, int value) { return formatNumber(pattern.toString(), value); }

    public static TextBuilder newBuilder() { return new TextBuilder(); }
    public static TextBuilder createBuilder() { return new TextBuilder(); }
    public static void appendDouble(TextBuilder b, double value, boolean useSeparators) { appendGeneralNumber(b, value, useSeparators); }
    public static boolean isEmptyValue(MutableString s) { return isEmptyString(s); }
    /** Equal text, ignoring case. */
    public static boolean matches(MutableString s, String text) { return s != null && text != null && s.toString().equalsIgnoreCase(text); }
    public static boolean splitAtChar(MutableString s, char sep, CellHolder head, CellHolder tail) { return split(s, sep, head, tail); }

    public static byte readByteRaw(RecordReader r) { return r.readByte(); }
    public static int readUShort(RecordReader r) { return readUnsignedShort(r); }
    public static boolean writeUShort(BiffWriter w, int value) { return writeShort(w, value); }

    public static void releaseState(ArrayValue list) { releaseChildren(list); }
    public static void appendFormulaValue(ArrayValue list, BaseValue item, boolean retain) { appendItem(list, item, retain); }
    public static void addShapeStyle(ArrayValue list, BaseValue item, boolean retain) { appendItem(list, item, retain); }

    /** The item at index, or null when index is outside the list (or the list is null). */
    public static BaseValue getOrNull(ArrayValue list, int index)
    {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** A stack kept with its top at index 0: push puts item on top. */
    public static void push(ArrayValue stack, BaseValue item, boolean retain) { insert(stack, item, 0, retain); }
    /** Removes the top of a stack kept with its top at index 0. */
    public static BaseValue pop(ArrayValue stack, boolean release) { return countItems(stack) > 0 ? removeAt(stack, 0, release) : null; }

    public static void append(TextBuilder b, MutableString s)
    {
        if (s != null) {
            b.append(s);
        }
    }

    public static void prepend(TextBuilder b, MutableString s)
    {
        prependText(b, s);
    }

    public static boolean startsWithText(MutableString s, String prefix) { return s != null && s.toString().startsWith(prefix); }
    public static char rawCharAt(MutableString s, int index) { return s.charAt(index); }
    public static BaseValue removeItemAt(ArrayValue list, int index, boolean release) { return removeAt(list, index, release); }
    public static TextBuilder makeKeyFromString(String s, boolean unused) { return makeKey(new MutableString(s)); }
    public static TextBuilder builderOf(String s, boolean unused) { return makeKey(new MutableString(s)); }
    public static boolean splitAt(MutableString s, char sep, CellHolder head, CellHolder tail) { return split(s, sep, head, tail); }
    public static boolean readBytes(RecordReader r, byte[] dst, int offset, int count, boolean unused) { return readBytesRange(r, dst, offset, count, unused); }

    /** The General number format. */
    public static MutableString defaultText() { return new MutableString("General"); }

    /** Removes count chars from start, in place. */
    public static void removeRange(TextBuilder b, int start, int count)
    {
        String t = b.toString();
        b.setText(t.substring(0, start) + t.substring(Math.min(t.length(), start + count)));
    }

    /** Appends value as decimal digits, at least pad of them. */
    public static void appendInt(CellHolder holder, int value, int pad) { holderBuilder(holder).append(fromInt(value, pad).toString()); }
    public static void appendIntPair(CellHolder holder, int value, int pad) { appendInt(holder, value, pad); }

    /**
     * The number format of a time pattern, read from its name as formatTimeType does; the
     * locale-specific short and hm forms give the locale's short time pattern, the long form its
     * long one, an invalid one null.
     */
    public static MutableString buildTimeFormat(Constants.DefaultTimePattern pattern)
    {
        if (pattern == Constants.DefaultTimePattern._tft_invalid_) {
            return null;
        }
        if (pattern == Constants.DefaultTimePattern._tft_locale_specific_short
                || pattern == Constants.DefaultTimePattern._tft_locale_specific_hm) {
            return new MutableString(shortTimePattern.toString());
        }
        if (pattern == Constants.DefaultTimePattern._tft_locale_specific_long) {
            return new MutableString(longTimePattern.toString());
        }
        String name = pattern.name().substring("_tft_".length());
        if (name.endsWith("_")) {
            name = name.substring(0, name.length() - 1);
        }
        boolean ampm = name.endsWith("_am_pm");
        if (ampm) {
            name = name.substring(0, name.length() - "_am_pm".length());
        }
        String f = name.replace('_', ':').replace("hhhh", "[hh]");
        return new MutableString(ampm ? f + " AM/PM" : f);
    }

    public static MutableString formatDatePattern(Constants.DefaultDatePattern pattern) { return buildDateFormat(pattern); }

    /** The date format, a space and the time format; either may be missing. */
    public static MutableString buildDateTimeFormat(Constants.DefaultDatePattern date, Constants.DefaultTimePattern time)
    {
        MutableString d = buildDateFormat(date);
        MutableString t = buildTimeFormat(time);
        if (d == null || d.length() == 0) {
            return t;
        }
        if (t == null || t.length() == 0) {
            return d;
        }
        return new MutableString(d.toString() + " " + t.toString());
    }

    /** Position of item in list (by identity), or -1. */
    public static int indexOfNode(ArrayValue list, BaseValue item) { return indexOfObject(list, item); }

    public static int indexOfRevision(ArrayValue list, BaseValue item) { return indexOfObject(list, item); }

    /** Inserts item at index; an index past the end (Integer.MAX_VALUE) appends. */
    public static void insertNodeAt(ArrayValue list, BaseValue item, int index, boolean retain) {
        if (index < 0 || index >= countItems(list)) {
            appendItem(list, item, retain);
        } else {
            insert(list, item, index, retain);
        }
    }

    public static void insertAllAt(ArrayValue list, BaseValue item, int index, boolean retain) { insertNodeAt(list, item, index, retain); }

    public static void appendNode(ArrayValue list, BaseValue item, boolean retain) { appendItem(list, item, retain); }

    public static void pushItem(ArrayValue list, BaseValue item, boolean retain) { appendItem(list, item, retain); }

    public static void append(ArrayValue list, BaseValue item, boolean retain) { appendItem(list, item, retain); }

    public static void removeNode(ArrayValue list, BaseValue item, boolean release) { removeChild(list, item, release); }

    // ---- helpers added for the formula, number-format and document callers ----

    public static boolean matchesText(MutableString s, String text) { return equalsText(s, text); }

    /** Index of the last item, -1 for an empty list. */
    public static int endIndex(ArrayValue list) { return countItems(list) - 1; }

    /** The top of a stack kept by push (item 0), or null when it is empty. */
    public static BaseValue peek(ArrayValue stack) { return countItems(stack) > 0 ? itemAt(stack, 0) : null; }

    /** Releases what a collecting pass left in its state list and empties it. */
    public static void flushState(ArrayValue state) { releaseChildren(state); }

    public static MutableString copyValue(MutableString s, boolean unused, Constants.TriState mode) { return copyOrDefault(s, unused, mode); }

    /** Cuts the builder to its first length chars (a length past the end keeps all of it). */
    public static void truncateTo(TextBuilder b, int length)
    {
        if (b != null && length >= 0 && length < b.length()) {
            b.setText(b.toString().substring(0, length));
        }
    }

    public static void prependPath(TextBuilder b, MutableString prefix) { prepend(b, prefix); }

    /** Empties the builder for the next segment. */
    public static void clearBuilder(TextBuilder b) { if (b != null) b.setText(""); }

    public static BaseValue listItemAt(ArrayValue list, int index) { return itemAt(list, index); }

    public static BaseValue getAt(ArrayValue list, int index) { return itemAt(list, index); }

    /** Adds the cell to the list (the list takes a reference when retain is set). */
    public static void appendFormattedNumber(ArrayValue list, BaseValue cell, boolean retain) { appendItem(list, cell, retain); }

    /** Sorts the list in place with the comparator (stable, as insertion order is kept for ties). */
    public static void sortWith(ArrayValue list, ModelComparator comparator)
    {
        int n = countItems(list);
        BaseValue[] items = new BaseValue[n];
        for (int i = 0; i < n; ++i) {
            items[i] = itemAt(list, i);
        }
        java.util.Arrays.sort(items, comparator::compare);
        for (int i = 0; i < n; ++i) {
            list.set(i, items[i]);
        }
    }

    /** Sorts the first count values ascending. */
    public static void sortInts(int[] values, int count) { java.util.Arrays.sort(values, 0, count); }

    /** One char as a string. */
    public static MutableString fromChar(char c) { return new MutableString(String.valueOf(c)); }

    /** Decimal digits of value, zero-padded to pad digits. */
    public static MutableString fromChar(int value, int pad) { return fromInt(value, pad); }

    /** The text's chars as single bytes (low byte of each char), as 8-bit text records store it. */
    public static byte[] toBytes(MutableString s, boolean unused)
    {
        String text = s.toString();
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < text.length(); ++i) {
            bytes[i] = (byte) text.charAt(i);
        }
        return bytes;
    }

    private static FontMetricsProvider fontMetrics;

    /** Width and height in pixels of the default char of a font (name, size, bold). */
    public static boolean measureDefaultChar(NumberCell font, MutableDouble width, MutableDouble height)
    {
        if (fontMetrics == null) {
            fontMetrics = new DefaultFontMetrics();
        }
        return fontMetrics.measure(font, width, height);
    }

    /**
     * The RATE of an annuity: nper periods of payment pmt, present value pv, future value fv,
     * paid at the start of each period when atStart; solved by Newton's method from guess. NaN
     * when it doesn't converge.
     */
    public static double solveRate(double nper, double pmt, double pv, double fv, boolean atStart, double guess)
    {
        double type = atStart ? 1.0 : 0.0;
        double rate = guess;
        for (int i = 0; i < 100; ++i) {
            double f, df;
            if (Math.abs(rate) < 1e-10) {
                f = pv + pmt * nper + fv;
                df = pv * nper + pmt * nper * (nper - 1) / 2.0 + pmt * type * nper;
            } else {
                double g = Math.pow(1 + rate, nper);
                double dg = nper * Math.pow(1 + rate, nper - 1);
                double a = (g - 1) / rate;
                double da = (dg * rate - (g - 1)) / (rate * rate);
                f = pv * g + pmt * (1 + rate * type) * a + fv;
                df = pv * dg + pmt * (type * a + (1 + rate * type) * da);
            }
            if (df == 0) {
                break;
            }
            double next = rate - f / df;
            if (Math.abs(next - rate) < 1e-10) {
                return next;
            }
            rate = next;
        }
        return Double.NaN;
    }

    // ---- currencies ----

    /**
     * The symbol of a currency style; front is set to whether the symbol goes before the number
     * and space to whether a space separates them (either may be null). The locale-specific style
     * uses the current currency; none and invalid give an empty symbol.
     */
    public static MutableString symbolFor(Constants.CurrencyType type, BoolHolder front, BoolHolder space)
    {
        if (type == Constants.CurrencyType.currency_locale_specific) {
            type = getCurrency();
        }
        String symbol;
        boolean before = true;
        boolean gap = false;
        switch (type) {
            case currency_invalid:
            case currency_none:
            case currency_locale_specific:
                symbol = "";
                break;
            case currency_english_uk: case currency_GBP: case currency_welsh: case currency_scottish_gaelic_uk:
                symbol = "\u00a3";
                break;
            case currency_euro_prefix: case currency_irish: case currency_dutch_netherlands:
                symbol = "\u20ac";
                break;
            case currency_euro_suffix: case currency_french_france: case currency_german_germany:
            case currency_italian_italy: case currency_spanish_spain: case currency_spanish_spain_traditional_sort:
            case currency_finnish: case currency_greek: case currency_portuguese_portugal: case currency_german_austria:
            case currency_french_belgium: case currency_dutch_belgium: case currency_french_luxembourg:
            case currency_german_luxembourg: case currency_french_monaco: case currency_slovak: case currency_basque:
            case currency_breton: case currency_swedish_finland:
                symbol = "\u20ac";
                before = false;
                gap = true;
                break;
            case currency_japanese: case currency_chinese_prc:
                symbol = "\u00a5";
                break;
            case currency_korean:
                symbol = "\u20a9";
                break;
            case currency_hebrew:
                symbol = "\u20aa";
                gap = true;
                break;
            case currency_thai: case currency_THB:
                symbol = "\u0e3f";
                break;
            case currency_vietnamese:
                symbol = "\u20ab";
                before = false;
                gap = true;
                break;
            case currency_ukrainian:
                symbol = "\u20b4";
                before = false;
                break;
            case currency_RUSSIAN:
                symbol = "\u20bd";
                before = false;
                gap = true;
                break;
            case currency_english_india: case currency_bengali_india: case currency_punjabi:
                symbol = "\u20b9";
                break;
            case currency_CHF: case currency_german_switzerland: case currency_french_switzerland:
            case currency_italian_switzerland:
                symbol = "CHF";
                gap = true;
                break;
            case currency_czech:
                symbol = "K\u010d";
                before = false;
                gap = true;
                break;
            case currency_hungarian: case currency_HUF:
                symbol = "Ft";
                before = false;
                gap = true;
                break;
            case currency_POLISH:
                symbol = "z\u0142";
                before = false;
                gap = true;
                break;
            case currency_turkish: case currency_turkish_latin:
                symbol = "\u20ba";
                break;
            case currency_DANISH: case currency_norwegian_bokmal: case currency_norwegian_nynorsk:
            case currency_SWEDISH_SWEDEN:
                symbol = "kr";
                before = false;
                gap = true;
                break;
            case currency_english_us: case currency_english_canada: case currency_english_australia: case currency_AUD:
            case currency_english_new_zealand: case currency_english_singapore: case currency_english_jamaica:
            case currency_english_caribbean: case currency_english_belize: case currency_spanish_united_states:
            case currency_chinese_hong_kong: case currency_chinese_singapore: case currency_french_canada:
                symbol = "$";
                break;
            default: {
                // the ISO-coded styles (currency_AED, ...) show their code
                String tail = type.name().substring("currency_".length());
                symbol = tail.length() == 3 && tail.equals(tail.toUpperCase(Locale.ROOT)) ? tail : "\u00a4";
                gap = symbol.length() > 1;
                break;
            }
        }
        if (front != null) {
            front.setValue(before);
        }
        if (space != null) {
            space.setValue(gap);
        }
        return new MutableString(symbol);
    }

    // ---- date and time patterns ----

    /** A number format without quotes, escapes and [..] sections, lower-cased. */
    private static String plainFormat(MutableString format)
    {
        String f = format.toString();
        StringBuilder b = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < f.length(); ++i) {
            char c = f.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (quoted) {
                continue;
            } else if (c == '\\' || c == '_' || c == '*') {
                ++i;
            } else if (c == '[') {
                int end = f.indexOf(']', i);
                String section = end > i ? f.substring(i, end + 1) : "";
                if (section.matches("\\[[hHmMsS]+\\]")) {
                    b.append(section.toLowerCase(Locale.ROOT));
                }
                i = end > i ? end : f.length();
            } else if (c == ';') {
                break;
            } else {
                b.append(Character.toLowerCase(c));
            }
        }
        return b.toString().trim();
    }

    /**
     * The built-in date pattern of a number format: the one whose format equals the format, or
     * its date part before the time; _dft_invalid_ when none fits.
     */
    public static Constants.DefaultDatePattern detectDatePattern(MutableString format, boolean unused)
    {
        if (isEmptyString(format)) {
            return Constants.DefaultDatePattern._dft_invalid_;
        }
        String f = plainFormat(format);
        Constants.DefaultDatePattern best = Constants.DefaultDatePattern._dft_invalid_;
        int bestLength = 0;
        for (Constants.DefaultDatePattern p : Constants.DefaultDatePattern.values()) {
            MutableString built = buildDateFormat(p);
            if (built == null || built.length() == 0) {
                continue;
            }
            String b = built.toString().toLowerCase(Locale.ROOT);
            if ((f.equals(b) || f.startsWith(b + " ")) && b.length() > bestLength) {
                best = p;
                bestLength = b.length();
            }
        }
        return best;
    }

    /**
     * The built-in time pattern of a number format: the one whose format equals the format, or
     * its time part after the date; _tft_invalid_ when none fits.
     */
    public static Constants.DefaultTimePattern detectTimePattern(MutableString format, boolean unused)
    {
        if (isEmptyString(format)) {
            return Constants.DefaultTimePattern._tft_invalid_;
        }
        String f = plainFormat(format);
        Constants.DefaultTimePattern best = Constants.DefaultTimePattern._tft_invalid_;
        int bestLength = 0;
        for (Constants.DefaultTimePattern p : Constants.DefaultTimePattern.values()) {
            MutableString built = buildTimeFormat(p);
            if (built == null || built.length() == 0) {
                continue;
            }
            String b = built.toString().toLowerCase(Locale.ROOT);
            if ((f.equals(b) || f.endsWith(" " + b)) && b.length() > bestLength) {
                best = p;
                bestLength = b.length();
            }
        }
        return best;
    }

    /** Whether a number format shows a date: it has d or y, or an m that isn't minutes. */
    public static boolean hasDatePart(MutableString format)
    {
        String f = plainFormat(format);
        if (f.indexOf('d') >= 0 || f.indexOf('y') >= 0) {
            return true;
        }
        for (int i = 0; i < f.length(); ++i) {
            if (f.charAt(i) == 'm' && !isMinute(f, i)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a number format shows a time: hours, seconds or AM/PM. */
    public static boolean hasTimePart(MutableString format)
    {
        String f = plainFormat(format);
        return f.indexOf('h') >= 0 || f.indexOf('s') >= 0 || f.contains("am/pm") || f.contains("a/p");
    }

    /** An m at index of the (lower-cased) format means minutes after an h or before an s. */
    private static boolean isMinute(String f, int index)
    {
        for (int i = index - 1; i >= 0; --i) {
            char c = f.charAt(i);
            if (c == 'h' || c == ']') {
                return true;
            }
            if (c == 'd' || c == 'y' || (c == 'm' && i < index - 1 && f.charAt(i + 1) != 'm')) {
                break;
            }
        }
        int i = index;
        while (i < f.length() && f.charAt(i) == 'm') {
            ++i;
        }
        while (i < f.length() && !Character.isLetter(f.charAt(i))) {
            ++i;
        }
        return i < f.length() && f.charAt(i) == 's';
    }

    public static MutableString formatWithTimeFormat(DateTimeValue date, Constants.DefaultTimePattern pattern, boolean unused)
    {
        return formatDate(date, buildTimeFormat(pattern), unused, false);
    }

    public static MutableString formatWithVariant(DateTimeValue date, Constants.DefaultDatePattern pattern, boolean unused)
    {
        return formatDate(date, buildDateFormat(pattern), unused, false);
    }

    /**
     * The date as a spreadsheet date/time number format shows it: y/yy/yyyy, m to mmmmm (minutes
     * after h or before s), d to dddd, h/hh, [h] elapsed hours, s/ss, .0 tenths, AM/PM and A/P;
     * quoted text and \ escapes are copied, [..] sections other than elapsed time are skipped.
     */
    public static MutableString formatDate(DateTimeValue date, MutableString format, boolean unused, boolean use1904)
    {
        if (date == null) {
            return new MutableString("");
        }
        String f = isEmptyString(format) ? getShortDatePattern().toString() : format.toString();
        int semi = f.indexOf(';');
        if (semi >= 0 && f.indexOf('"') < 0) {
            f = f.substring(0, semi);
        }
        Calendar c = calendarOf(date);
        String lower = f.toLowerCase(Locale.ROOT);
        boolean ampm = lower.contains("am/pm") || lower.contains("a/p");
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < f.length(); ) {
            char ch = f.charAt(i);
            char lc = Character.toLowerCase(ch);
            int run = 1;
            while (i + run < f.length() && Character.toLowerCase(f.charAt(i + run)) == lc) {
                ++run;
            }
            if (ch == '"') {
                int end = f.indexOf('"', i + 1);
                if (end < 0) {
                    end = f.length();
                }
                out.append(f, i + 1, end);
                i = end + 1;
                continue;
            }
            if (ch == '\\' && i + 1 < f.length()) {
                out.append(f.charAt(i + 1));
                i += 2;
                continue;
            }
            if (ch == '_' || ch == '*') {
                if (ch == '_') {
                    out.append(' ');
                }
                i += 2;
                continue;
            }
            if (ch == '[') {
                int end = f.indexOf(']', i);
                if (end < 0) {
                    end = f.length() - 1;
                }
                String section = f.substring(i + 1, end).toLowerCase(Locale.ROOT);
                if (section.matches("[hms]+")) {
                    double serial = toSerialNumber(date, use1904);
                    double total = section.charAt(0) == 'h' ? serial * 24 : section.charAt(0) == 'm' ? serial * 1440 : serial * 86400;
                    out.append(padNumber((long) Math.floor(total + 1e-9), section.length()));
                }
                i = end + 1;
                continue;
            }
            if (lower.startsWith("am/pm", i)) {
                out.append(c.get(Calendar.HOUR_OF_DAY) < 12 ? symbols.getAmPmStrings()[0] : symbols.getAmPmStrings()[1]);
                i += 5;
                continue;
            }
            if (lower.startsWith("a/p", i)) {
                boolean am = c.get(Calendar.HOUR_OF_DAY) < 12;
                out.append(Character.isUpperCase(ch) ? (am ? 'A' : 'P') : (am ? 'a' : 'p'));
                i += 3;
                continue;
            }
            switch (lc) {
                case 'y':
                    int year = c.get(Calendar.YEAR);
                    out.append(run <= 2 ? padNumber(year % 100, 2) : padNumber(year, 4));
                    break;
                case 'd':
                    if (run == 1) out.append(c.get(Calendar.DAY_OF_MONTH));
                    else if (run == 2) out.append(padNumber(c.get(Calendar.DAY_OF_MONTH), 2));
                    else if (run == 3) out.append(symbols.getShortWeekdays()[c.get(Calendar.DAY_OF_WEEK)]);
                    else out.append(symbols.getWeekdays()[c.get(Calendar.DAY_OF_WEEK)]);
                    break;
                case 'm':
                    if (run <= 2 && isMinute(lower, i)) {
                        out.append(run == 1 ? String.valueOf(c.get(Calendar.MINUTE)) : padNumber(c.get(Calendar.MINUTE), 2));
                    } else if (run == 1) out.append(c.get(Calendar.MONTH) + 1);
                    else if (run == 2) out.append(padNumber(c.get(Calendar.MONTH) + 1, 2));
                    else if (run == 3) out.append(symbols.getShortMonths()[c.get(Calendar.MONTH)]);
                    else if (run == 4) out.append(symbols.getMonths()[c.get(Calendar.MONTH)]);
                    else out.append(symbols.getMonths()[c.get(Calendar.MONTH)].charAt(0));
                    break;
                case 'h':
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    if (ampm) {
                        hour = hour % 12 == 0 ? 12 : hour % 12;
                    }
                    out.append(run == 1 ? String.valueOf(hour) : padNumber(hour, 2));
                    break;
                case 's':
                    out.append(run == 1 ? String.valueOf(c.get(Calendar.SECOND)) : padNumber(c.get(Calendar.SECOND), 2));
                    break;
                case '.':
                    if (i + 1 < f.length() && f.charAt(i + 1) == '0') {
                        int digits = 0;
                        while (i + 1 + digits < f.length() && f.charAt(i + 1 + digits) == '0') {
                            ++digits;
                        }
                        String ms = padNumber(c.get(Calendar.MILLISECOND), 3);
                        out.append(decimalSeparator).append(ms, 0, Math.min(digits, 3));
                        run = digits + 1;
                    } else {
                        out.append(f, i, i + run);
                    }
                    break;
                default:
                    out.append(f, i, i + run);
                    break;
            }
            i += run;
        }
        return new MutableString(out.toString());
    }

    private static String padNumber(long value, int digits)
    {
        StringBuilder b = new StringBuilder(Long.toString(value));
        while (b.length() < digits) {
            b.insert(0, '0');
        }
        return b.toString();
    }

    // ---- more overloads the callers use ----

    public static void appendChar(CellHolder holder, char ch) { holderBuilder(holder).append(String.valueOf(ch)); }
    public static void appendChar2(CellHolder holder, char ch) { prependCellChar(holder, ch); }
    public static void prependChar(CellHolder holder, char ch) { prependCellChar(holder, ch); }
    public static void appendString(TextBuilder b, MutableString s) { if (s != null) b.append(s.toString()); }
    public static void appendAll(TextBuilder b, MutableString s) { if (s != null) b.append(s.toString()); }
    public static boolean equalsText(MutableString a, MutableString b) { return equalsValue(a, b); }
    public static boolean equalsString(MutableString a, MutableString b) { return equalsValue(a, b); }
    public static int length(ArrayValue list) { return countItems(list); }
    public static int lengthOf(ArrayValue list) { return countItems(list); }
    public static int indexOf(MutableString s, String part) { return s.toString().indexOf(part); }
    public static int indexOf(MutableString s, char ch) { return s.toString().indexOf(ch); }
    public static MutableString substring(char[] chars, int offset, int count) { return fromChars(chars, offset, count); }
    public static void insert(ArrayValue list, BaseValue item, boolean retain) { appendItem(list, item, retain); }
    /** Puts item at index, as padWithNulls: its callers set the entry for an index and release their own reference. */
    public static void insertAt(ArrayValue list, int index, BaseValue item) { padWithNulls(list, index, item); }
    public static MutableString formatString(MutableString pattern, int value) { return formatNumber(pattern.toString(), value); }
    public static MutableString formatString(MutableString s, boolean unused, Constants.TriState mode) { return copyOrDefault(s, unused, mode); }
    public static void replaceAll(TextBuilder b, MutableString find, MutableString replace, boolean unused)
    {
        appendReplaceStrings(b, find.toString(), replace.toString(), unused);
    }
    /** A blob's length is its byte count: a file's bytes hold zeros, so it is not the C-string length. */
    public static int byteStringLength(BytesValue bytes) { return bytes.size(); }

    /** Drops the first count chars, the part a parser has consumed. */
    public static void appendInt(TextBuilder b, int count)
    {
        String t = b.toString();
        b.setText(count >= t.length() ? "" : t.substring(Math.max(0, count)));
    }

    /** Removes item (by identity) from the list; false when it isn't there. */
    public static boolean removeItem(ArrayValue list, BaseValue item, boolean release)
    {
        int index = indexOfObject(list, item);
        if (index < 0) {
            return false;
        }
        removeAt(list, index, release);
        return true;
    }

    /**
     * A string from a byte buffer at the cursor, as writeString puts it (getLengthOf bytes: a
     * 16-bit little-endian count, then one byte per char); the cursor moves past it.
     */
    public static boolean readString(byte[] data, ByteBuf cursor, CellHolder holder, int unused)
    {
        int at = cursor.getPosition();
        int count = (data[at] & 0xFF) | ((data[at + 1] & 0xFF) << 8);
        char[] chars = new char[count];
        for (int i = 0; i < count; ++i) {
            chars[i] = (char) (data[at + 2 + i] & 0xFF);
        }
        holder.setCell(new MutableString(new String(chars)));
        cursor.setPosition(at + 2 + count);
        return true;
    }

    public static boolean readValue(byte[] data, ByteBuf cursor, CellHolder holder, int unused) { return readString(data, cursor, holder, unused); }

    /** Puts text into the buffer at the cursor in the form readString reads; a null text is empty. */
    public static boolean writeString(byte[] data, ByteBuf cursor, MutableString text)
    {
        String t = text != null ? text.toString() : "";
        int at = cursor.getPosition();
        data[at] = (byte) t.length();
        data[at + 1] = (byte) (t.length() >>> 8);
        for (int i = 0; i < t.length(); ++i) {
            data[at + 2 + i] = (byte) t.charAt(i);
        }
        cursor.setPosition(at + 2 + t.length());
        return true;
    }

    public static boolean writeValue(byte[] data, ByteBuf cursor, MutableString text) { return writeString(data, cursor, text); }
}
