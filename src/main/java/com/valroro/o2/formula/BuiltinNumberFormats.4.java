package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

// Parses number format codes into a condition and configures the built-in number format ids.
public class BuiltinNumberFormats extends BaseValue {

    // Parse a number format string.
    public static FormatCondition parseFormatCode(MutableString code, ValueTypes.ConditionOp defaultOp) {
        ByteBuf colorVal = null;
        MutableDouble condVal = null;
        MutableString formatStr = null;
        MutableString colorStr = null;
        MutableString condStr = null;
        MutableString afterColor = null;

        double numValue = 0;
        // -256 means no color. It changes only when a leading bracket parses as a color.
        int color = -256;
        ValueTypes.ConditionOp condOp = defaultOp;

        // Check for [color]; [optional condition]; rest
        if (ArchiveCodec.charAt(code, 0) == '[') {
            int pos = ArchiveCodec.indexOfChar(code, ']');
            if (pos != -1) {
                colorVal = new ByteBuf(0);
                condVal = new MutableDouble(0.0);
                ValueTypes.ConditionListener cond = new ValueTypes.ConditionListener(ValueTypes.ConditionOp._nfo_none);

                colorStr = ArchiveCodec.groupSubstring(code, pos + 1);
                afterColor = ArchiveCodec.charValueAt(code, pos + 1);

                if (parseColor(colorStr, colorVal)) {
                    color = colorVal.get();

                    // Check for [condition]
                    if (ArchiveCodec.charAt(afterColor, 0) == '[') {
                        pos = ArchiveCodec.indexOfChar(afterColor, ']');
                        if (pos != -1) {
                            condStr = ArchiveCodec.groupSubstring(afterColor, pos + 1);
                            if (parseCondition(condStr, condVal, cond)) {
                                numValue = condVal.get();
                                condOp = cond.get();
                                formatStr = ArchiveCodec.charValueAt(afterColor, pos + 1);
                            } else {
                                // The second bracket is not a valid condition, so it stays in the
                                // format text.
                                formatStr = ((afterColor == null) ? null : afterColor.copy());
                            }
                            if (condStr != null) condStr.release();
                        }
                    } else {
                        formatStr = ((afterColor == null) ? null : afterColor.copy());
                    }
                } else if (parseCondition(colorStr, condVal, cond)) {
                    // Treat as condition, not color
                    formatStr = ((afterColor == null) ? null : afterColor.copy());
                    // A leading condition bracket carries no color, so the no-color value is kept.
                    color = -256;
                    numValue = condVal.get();
                    condOp = cond.get();
                } else {
                    // Neither a color nor a condition: keep the whole code
                    formatStr = ((code == null) ? null : code.copy());
                }
                // afterColor and colorStr are released here. Every formatStr set above must
                // therefore be a copy or a fresh substring, never one of them.
                if (afterColor != null) afterColor.release();
                if (colorStr != null) colorStr.release();
            }
        } else {
            // This is a copy because formatStr may be released and replaced below, and code
            // belongs to the caller.
            formatStr = ((code == null) ? null : code.copy());
        }

        // Scan the format string: skip escapes and quoted text, find a [$...] bracket and date/time chars
        int hasDateTimeChars = 0;
        int dollarBracketStart = -1;
        int dollarBracketEnd = -1;
        int len = ArchiveCodec.lengthOf2(formatStr);
        int i = 0;

        // First pass: determine condOp and check for date chars
        ValueTypes.ConditionOp newOp = condOp;
        while (i < len) {
            char ch = ArchiveCodec.charAt(formatStr, i);
            // These take the next character literally, so this i++ plus the one at the loop end
            // skip both. An escaped '@' or date letter is therefore ignored.
            if (ch == '\\' || ch == '*' || ch == '_') {
                i++;
            } else if (ch == '"') {
                i++;
                // Skips quoted literal text, and the loop-end i++ steps over the closing quote. An
                // unclosed quote consumes the rest of the string.
                while (i < len && ArchiveCodec.charAt2(formatStr, i) != '"') {
                    i++;
                }
            } else if (ch == '@') {
                // '@' makes the section a text format. Once the scan ends, it replaces any op
                // parsed from a leading condition bracket.
                newOp = ValueTypes.ConditionOp._nfo_text;
            } else {
                if (dollarBracketStart == -1 && ch == '[' && i + 1 < len && ArchiveCodec.charAt(formatStr, i + 1) == '$') {
                    // Skip to the closing bracket; its contents are not date/time codes
                    int j = i + 1;
                    dollarBracketStart = i;
                    while (++j < len) {
                        ch = ArchiveCodec.charAt(formatStr, j);
                        if (ch == ']') {
                            dollarBracketEnd = j;
                            break;
                        }
                    }
                    // Jumps to the closing ']' (or to len when there is none), and the i++ at the
                    // loop end then moves past it. Only the first [$ bracket is recorded.
                    i = j;
                }
                // Besides date letters, any '[' counts, so a bracket such as an elapsed-hour or
                // color bracket marks the code as date/time and blocks the currency rewrite. After
                // a closed [$...] bracket, ch holds its ']', so that bracket alone does not set
                // the flag.
                if (ch == '[' || ch == 'm' || ch == 'M' || ch == 'd' || ch == 'D' || ch == 'y' || ch == 'Y' || ch == 's' || ch == 'S') {
                    hasDateTimeChars = 1;
                }
            }
            i++;
        }
        condOp = newOp;

        // Process [$...] bracket expressions
        if (dollarBracketStart != -1 && dollarBracketEnd != -1) {
            // [$...] is read as a currency only when there are no date/time chars. With them, it
            // is handled below as a locale tag.
            if (hasDateTimeChars == 0) {
                // No date/time format codes → treat [$...] as currency
                MutableString curStr = ArchiveCodec.substring(formatStr, dollarBracketStart,
                        dollarBracketEnd - dollarBracketStart + 1);
                Constants.CurrencyType currency = detectCurrency(curStr);
                // An unrecognised bracket leaves formatStr unchanged.
                if (currency != Constants.CurrencyType.currency_invalid) {
                    // A locale-specific currency is resolved to the current currency before its
                    // symbol is looked up.
                    if (currency == Constants.CurrencyType.currency_locale_specific)
                        currency = ArchiveCodec.getCurrency();
                    // The symbol is wrapped in double quotes so it reads as quoted literal text,
                    // the same way the scan above skips quotes.
                    MutableString curCode = ArchiveCodec.symbolFor(currency,
                            new BoolHolder(false), new BoolHolder(false));
                    TextBuilder buf = ArchiveCodec.newStringBuilder();
                    ArchiveCodec.appendChar(buf, '"');
                    ArchiveCodec.appendIfNotNull(buf, curCode);
                    ArchiveCodec.appendChar(buf, '"');
                    MutableString modified = ArchiveCodec.applyValues(formatStr, curStr, buf, false);
                    if (formatStr != null) formatStr.release();
                    if (buf != null) buf.release();
                    formatStr = modified;
                }
                if (curStr != null) curStr.release();
            } else if (dollarBracketStart == 0 && len > 3 &&
                    ArchiveCodec.charAt2(formatStr, 1) == '$' &&
                    ArchiveCodec.charAt2(formatStr, 2) == '-') {
                // Check for country ID
                if (ArchiveCodec.lastIndexOfText(formatStr, "[$-F800]") != -1) {
                    if (formatStr != null) formatStr.release();
                    MutableString pattern = ArchiveCodec.buildDateFormat(
                            Constants.DefaultDatePattern._dft_locale_specific_long);
                    com.valroro.o2.formula.datetime.TextBuilder tb = new com.valroro.o2.formula.datetime.TextBuilder();
                    int ln = ArchiveCodec.lengthOf2(pattern);
                    // The built pattern wraps its tokens in braces, as in the time patterns of
                    // configureFormat. Dropping '{' and '}' leaves plain format codes.
                    for (int k = 0; k < ln; k++) {
                        char ch = ArchiveCodec.charAt2(pattern, k);
                        if (ch != '{' && ch != '}')
                            tb.appendChar(ch);
                    }
                    if (pattern != null) pattern.release();
                    formatStr = tb.toText(true);
                    if (tb != null) tb.release();
                } else {
                    // Any other leading [$-...] locale tag is dropped, keeping only the text after
                    // its ']'.
                    MutableString rest = ArchiveCodec.charValueAt(formatStr, dollarBracketEnd + 1);
                    if (formatStr != null) formatStr.release();
                    formatStr = rest;
                }
            }
        }

        // formatStr is handed over to the result and is not released here.
        return new FormatCondition(formatStr, color, condOp, numValue);
    }

    // Configure format properties for a builtin format.
    public static ValueTypes.DataType configureFormat(
            int builtinId,
            ByteBuf decimalPlaces,
            BoolHolder numberGrouping,
            ValueTypes.NegativeStyleSetter negativeStyle,
            Constants.CurrencyHolder currency,
            CellHolder dateTimeFormat,
            ValueTypes.FormatFlagsSetter fractionDigits) {
        // Unknown ids, including gaps such as 9, return _dt_invalid and still write the defaults
        // below to the outputs. Decimal places stay -1 for types that set none.
        ValueTypes.DataType dataType = ValueTypes.DataType._dt_invalid;

        // Default values
        int decPlaces = -1;
        boolean useGrouping = false;
        ValueTypes.NegativeStyle negStyle = ValueTypes.NegativeStyle._nfns_minus;
        Constants.CurrencyType cur = Constants.CurrencyType.currency_invalid;
        ValueTypes.ColumnRef fracDigits = ValueTypes.ColumnRef._ft_up_to_two_digit;
        MutableString dtFormat = null;

        switch (builtinId) {
            case 0:
                dataType = ValueTypes.DataType._dt_general;
                break;

            case 1:
                dataType = ValueTypes.DataType._dt_number;
                decPlaces = 0;
                negStyle = ValueTypes.NegativeStyle._nfns_minus;
                break;
            case 3:
                dataType = ValueTypes.DataType._dt_number;
                decPlaces = 0;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_minus;
                break;
            case 2:
                dataType = ValueTypes.DataType._dt_number;
                decPlaces = 2;
                negStyle = ValueTypes.NegativeStyle._nfns_minus;
                break;
            case 4:
                dataType = ValueTypes.DataType._dt_number;
                decPlaces = 2;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_minus;
                break;

            case 37:
                dataType = ValueTypes.DataType._dt_number;
                decPlaces = 0;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_brackets;
                break;
            case 38:
                dataType = ValueTypes.DataType._dt_number;
                decPlaces = 0;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_red_brackets;
                break;
            case 39:
                dataType = ValueTypes.DataType._dt_number;
                decPlaces = 2;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_brackets;
                break;
            case 40:
                dataType = ValueTypes.DataType._dt_number;
                decPlaces = 2;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_red_brackets;
                break;

            case 5:
                dataType = ValueTypes.DataType._dt_currency;
                decPlaces = 0;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_brackets;
                cur = Constants.CurrencyType.currency_locale_specific;
                break;
            case 6:
                dataType = ValueTypes.DataType._dt_currency;
                decPlaces = 0;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_red_brackets;
                cur = Constants.CurrencyType.currency_locale_specific;
                break;
            case 7:
                dataType = ValueTypes.DataType._dt_currency;
                decPlaces = 2;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_brackets;
                cur = Constants.CurrencyType.currency_locale_specific;
                break;
            case 8:
                dataType = ValueTypes.DataType._dt_currency;
                decPlaces = 2;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_red_brackets;
                cur = Constants.CurrencyType.currency_locale_specific;
                break;

            case 41:
                dataType = ValueTypes.DataType._dt_accounting;
                decPlaces = 0;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_brackets;
                cur = Constants.CurrencyType.currency_none;
                break;
            case 42:
                dataType = ValueTypes.DataType._dt_accounting;
                decPlaces = 0;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_brackets;
                cur = Constants.CurrencyType.currency_locale_specific;
                break;
            case 43:
                dataType = ValueTypes.DataType._dt_accounting;
                decPlaces = 2;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_brackets;
                cur = Constants.CurrencyType.currency_none;
                break;
            case 44:
                dataType = ValueTypes.DataType._dt_accounting;
                decPlaces = 2;
                useGrouping = true;
                negStyle = ValueTypes.NegativeStyle._nfns_brackets;
                // Id 44 uses the US English currency, unlike 42, which follows the locale. Ids 41
                // and 43 carry no currency.
                cur = Constants.CurrencyType.currency_english_us;
                break;

            case 10:
                dataType = ValueTypes.DataType._dt_percentage;
                decPlaces = 2;
                break;

            case 11:
                dataType = ValueTypes.DataType._dt_scientific;
                decPlaces = 2;
                break;
            case 48:
                dataType = ValueTypes.DataType._dt_scientific;
                decPlaces = 1;
                break;

            case 12:
                dataType = ValueTypes.DataType._dt_fraction;
                fracDigits = ValueTypes.ColumnRef._ft_up_to_one_digit;
                break;
            case 13:
                dataType = ValueTypes.DataType._dt_fraction;
                fracDigits = ValueTypes.ColumnRef._ft_up_to_two_digit;
                break;

            case 14:
                dataType = ValueTypes.DataType._dt_date;
                dtFormat = ArchiveCodec.buildDateFormat(
                        Constants.DefaultDatePattern._dft_locale_specific_short);
                break;
            case 15:
                dataType = ValueTypes.DataType._dt_date;
                dtFormat = ArchiveCodec.buildDateFormat(
                        Constants.DefaultDatePattern._dft_locale_specific_dmy_);
                break;
            case 16:
                dataType = ValueTypes.DataType._dt_date;
                dtFormat = ArchiveCodec.buildDateFormat(
                        Constants.DefaultDatePattern._dft_locale_specific_dm_);
                break;
            case 17:
                dataType = ValueTypes.DataType._dt_date;
                dtFormat = ArchiveCodec.buildDateFormat(
                        Constants.DefaultDatePattern._dft_mmm_yy_dash_);
                break;

            case 18:
                dataType = ValueTypes.DataType._dt_time;
                dtFormat = ArchiveCodec.countItems(
                        Constants.DefaultTimePattern._tft_h_mm_am_pm_);
                break;
            case 19:
                dataType = ValueTypes.DataType._dt_time;
                dtFormat = ArchiveCodec.countItems(
                        Constants.DefaultTimePattern._tft_h_mm_ss_am_pm_);
                break;
            case 20:
                dataType = ValueTypes.DataType._dt_time;
                dtFormat = ArchiveCodec.countItems(
                        Constants.DefaultTimePattern._tft_hh_mm_);
                break;
            case 21:
                dataType = ValueTypes.DataType._dt_time;
                dtFormat = ArchiveCodec.countItems(
                        Constants.DefaultTimePattern._tft_hh_mm_ss_);
                break;
            // Ids 45 and 47 are built from literal brace patterns rather than a named time
            // pattern.
            case 45:
                dataType = ValueTypes.DataType._dt_time;
                dtFormat = ArchiveCodec.wrapString("{mm}:{ss}",
                        false, Constants.TriState._invalid_bool);
                break;
            case 46:
                dataType = ValueTypes.DataType._dt_time;
                dtFormat = ArchiveCodec.countItems(
                        Constants.DefaultTimePattern._tft_hhhh_mm_ss_);
                break;
            case 47:
                dataType = ValueTypes.DataType._dt_time;
                dtFormat = ArchiveCodec.wrapString("{mm}:{ss}.0",
                        false, Constants.TriState._invalid_bool);
                break;

            // Id 22 combines the short date with an hour-minute time but is reported as a date
            // type.
            case 22:
                dataType = ValueTypes.DataType._dt_date;
                dtFormat = ArchiveCodec.buildDateTimeFormat(
                        Constants.DefaultDatePattern._dft_locale_specific_short,
                        Constants.DefaultTimePattern._tft_locale_specific_hm);
                break;

            // 0x31 is id 49.
            case 0x31:
                dataType = ValueTypes.DataType._dt_text;
                break;

            default:
                break;
        }

        // Populate output parameters
        if (decimalPlaces != null) decimalPlaces.set(decPlaces);
        if (numberGrouping != null) numberGrouping.set(useGrouping);
        if (negativeStyle != null) negativeStyle.set(negStyle);
        if (currency != null) currency.set(cur);
        // dateTimeFormat is the only output written without a null check, so callers must always
        // pass it. It receives null for ids that are not date or time.
        dateTimeFormat.set(dtFormat);
        if (fractionDigits != null) fractionDigits.set(fracDigits);

        return dataType;
    }

}
