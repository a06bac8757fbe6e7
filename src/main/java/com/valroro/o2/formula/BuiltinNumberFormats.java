package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.o2.formula.datetime.FormatTypes;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

// Maps built-in number format codes and their arguments to format ids.
public class BuiltinNumberFormats extends BaseValue {
    /**
     * Kept in step with the "@" branch of getBuiltinFormatId, which also yields 49.
     */
    public static int getTextFormatId() { return 49; }

    /**
     * Returns a built-in id, or -1 after writing a custom accounting pattern into cell. Only
     * precisions 0 and 2 with no symbol or the US symbol have ids (41 to 44).
     */
    public static int getCurrencyFormatId(int precision, FormatTypes.CurrencyType symbol,
                                          CellHolder cell) {
        // The locale-specific symbol is resolved to a concrete currency first, so a locale that
        // resolves to the US symbol still gets 42 or 44.
        if(symbol == FormatTypes.CurrencyType.currency_locale_specific) {
            symbol = ArchiveCodec.getCurrency();
        }
        int formatId = -1;
        if(symbol == FormatTypes.CurrencyType.currency_none) {
            if(precision == 0) {
                formatId = 41;
            }
            else if(precision == 2) {
                formatId = 43;
            }
        }
        else if(symbol == FormatTypes.CurrencyType.currency_english_us) {
            if(precision == 0) {
                formatId = 42;
            }
            else if(precision == 2) {
                formatId = 44;
            }
        }
        if(formatId == -1) {
            MutableString pattern = accountingFormat(precision, symbol);
            cell.setCell(pattern);
        }
        return formatId;
    }

    /**
     * Precision 0 gives id 9 and precision 2 gives id 10. Any other value builds "0." plus one
     * zero per digit and a trailing '%'. For example, 3 gives "0.000%", and 0 or negative gives
     * "0.%".
     */
    public static int getPercentFormatId(int precision, CellHolder cell) {
        int formatId = -1;
        if(precision == 0) {
            formatId = 9;
        }
        else if(precision == 2) {
            formatId = 10;
        }
        else {
            TextBuilder pattern = ArchiveCodec.makeKeyFromString("0.", false);
            for(int i = 0; i < precision; i++) {
                // The null guards keep appendChar from receiving null if makeKeyFromString returns
                // none. The builder then starts empty.
                if(pattern == null) { pattern = new TextBuilder(); }
                ArchiveCodec.appendChar(pattern, '0');
            }
            if(pattern == null) { pattern = new TextBuilder(); }
            ArchiveCodec.appendChar(pattern, '%');
            cell.setCell(pattern);
        }
        return formatId;
    }

    /**
     * Ids 5 to 8 exist only for the locale-specific symbol with a thousands separator, precision 0
     * or 2, and a bracket style. The minus style always falls through to a custom pattern.
     */
    public static int getLocaleCurrencyNegativeFormatId(int precision, boolean thousandSep,
                                                        NumberFormatOptions.NegativeStyle style,
                                                        FormatTypes.CurrencyType symbol,
                                                        CellHolder cell) {
        int formatId = -1;
        if(symbol == FormatTypes.CurrencyType.currency_locale_specific && thousandSep) {
            if(precision == 0) {
                if(style == NumberFormatOptions.NegativeStyle._nfns_red_brackets) {
                    formatId = 6;
                }
                else if(style == NumberFormatOptions.NegativeStyle._nfns_brackets) {
                    formatId = 5;
                }
            }
            else if(precision == 2) {
                if(style == NumberFormatOptions.NegativeStyle._nfns_red_brackets) {
                    formatId = 8;
                }
                else if(style == NumberFormatOptions.NegativeStyle._nfns_brackets) {
                    formatId = 7;
                }
            }
        }
        if(formatId == -1) {
            // The locale-specific symbol is resolved only here, for the custom pattern. The id
            // check above compares the unresolved symbol.
            MutableString pattern = numberFormatWithCurrency(precision, thousandSep, style,
                    symbol == FormatTypes.CurrencyType.currency_locale_specific
                            ? ArchiveCodec.getCurrency() : symbol);
            cell.setCell(pattern);
        }
        return formatId;
    }

    /**
     * Without a thousands separator, only the minus style has ids (1 for precision 0, 2 for
     * precision 2). Bracket styles then get a custom pattern.
     */
    public static int getNegativeNumberFormatId(int precision, boolean thousandSep,
                                                NumberFormatOptions.NegativeStyle style, CellHolder cell) {
        int formatId = -1;
        if(precision == 0) {
            if(thousandSep) {
                if(style == NumberFormatOptions.NegativeStyle._nfns_minus) {
                    formatId = 3;
                }
                else if(style == NumberFormatOptions.NegativeStyle._nfns_brackets) {
                    formatId = 37;
                }
                else if(style == NumberFormatOptions.NegativeStyle._nfns_red_brackets) {
                    formatId = 38;
                }
            }
            else {
                if(style == NumberFormatOptions.NegativeStyle._nfns_minus) {
                    formatId = 1;
                }
            }
        }
        else if(precision == 2) {
            if(thousandSep) {
                if(style == NumberFormatOptions.NegativeStyle._nfns_minus) {
                    formatId = 4;
                }
                else if(style == NumberFormatOptions.NegativeStyle._nfns_brackets) {
                    formatId = 39;
                }
                else if(style == NumberFormatOptions.NegativeStyle._nfns_red_brackets) {
                    formatId = 40;
                }
            }
            else {
                if(style == NumberFormatOptions.NegativeStyle._nfns_minus) {
                    formatId = 2;
                }
            }
        }
        if(formatId == -1) {
            MutableString pattern = numberFormat(precision, thousandSep, style);
            cell.setCell(pattern);
        }
        return formatId;
    }

    /**
     * The initial 43 never reaches the caller, because every branch below assigns format again.
     * Unmatched codes end as -1.
     */
    public static int getBuiltinFormatId(MutableString code) {
        int format = 43;
        // A null or empty code counts as General and maps to 0, the same as the literal "General".
        if(ArchiveCodec.isEmptyString(code) || ArchiveCodec.equalsText(code, "General")) {
            format = 0;
        }
        else if(ArchiveCodec.equalsText(code, "0")) {
            format = 1;
        }
        else if(ArchiveCodec.equalsText(code, "0.00")) {
            format = 2;
        }
        else if(ArchiveCodec.equalsText(code, "#,##0")) {
            format = 3;
        }
        else if(ArchiveCodec.equalsText(code, "#,##0.00")) {
            format = 4;
        }
        else if(ArchiveCodec.equalsText(code, "$#,##0_);($#,##0)")) {
            format = 5;
        }
        else if(ArchiveCodec.equalsText(code, "$#,##0_);[Red]($#,##0)")) {
            format = 6;
        }
        else if(ArchiveCodec.equalsText(code, "$#,##0.00_);($#,##0.00)")) {
            format = 7;
        }
        else if(ArchiveCodec.equalsText(code, "$#,##0.00_);[Red]($#,##0.00)")) {
            format = 8;
        }
        else if(ArchiveCodec.equalsText(code, "0%")) {
            format = 9;
        }
        else if(ArchiveCodec.equalsText(code, "0.00%")) {
            format = 10;
        }
        else if(ArchiveCodec.equalsText(code, "0.00E+00")) {
            format = 11;
        }
        else if(ArchiveCodec.equalsText(code, "# ?/?")) {
            format = 12;
        }
        else if(ArchiveCodec.equalsText(code, "# ??/??")) {
            format = 13;
        }
        else if(ArchiveCodec.equalsText(code, "mmm-yy")) {
            format = 17;
        }
        else if(ArchiveCodec.equalsText(code, "h:mm AM/PM")) {
            format = 18;
        }
        else if(ArchiveCodec.equalsText(code, "h:mm:ss AM/PM")) {
            format = 19;
        }
        else if(ArchiveCodec.equalsText(code, "hh:mm")) {
            format = 20;
        }
        else if(ArchiveCodec.equalsText(code, "hh:mm:ss")) {
            format = 21;
        }
        else if(ArchiveCodec.equalsText(code, "#,##0_);(#,##0)")) {
            format = 37;
        }
        else if(ArchiveCodec.equalsText(code, "#,##0_);[Red](#,##0)")) {
            format = 38;
        }
        else if(ArchiveCodec.equalsText(code, "#,##0.00_);(#,##0.00)")) {
            format = 39;
        }
        else if(ArchiveCodec.equalsText(code, "#,##0.00_);[Red](#,##0.00)")) {
            format = 40;
        }
        else if(ArchiveCodec.equalsText(code, "_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)")) {
            format = 41;
        }
        else if(ArchiveCodec.equalsText(code, "_($* #,##0_);_($* (#,##0);_($* \"-\"_);_(@_)")) {
            format = 42;
        }
        else if(ArchiveCodec.equalsText(code, "_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)")) {
            format = 43;
        }
        else if(ArchiveCodec.equalsText(code, "_(* #,##0.00_);_(* \\(#,##0.00\\);_(* \"-\"??_);_(@_)")) {
            format = 43;
        }
        else if(ArchiveCodec.equalsText(code, "_($* #,##0.00_);_($* (#,##0.00);_($* \"-\"??_);_(@_)")) {
            format = 44;
        }
        else if(ArchiveCodec.equalsText(code, "_(\"$\"* #,##0.00_);_(\"$\"* \\(#,##0.00\\);_(\"$\"* \"-\"??_);_(@_)")) {
            format = 44;
        }
        else if(ArchiveCodec.equalsText(code, "_(\"$\"* #,##0.00_)_);_(\"$\"* \\(#,##0.00\\);_(\"$\"* \"-\"??_);_(@_)")) {
            format = 44;
        }
        else if(ArchiveCodec.equalsText(code, "mm:ss")) {
            format = 45;
        }
        else if(ArchiveCodec.equalsText(code, "[h]:mm:ss")) {
            format = 46;
        }
        else if(ArchiveCodec.equalsText(code, "mm:ss.0")) {
            format = 47;
        }
        else if(ArchiveCodec.equalsText(code, "##0.0E+0")) {
            format = 48;
        }
        else if(ArchiveCodec.equalsText(code, "@")) {
            format = 49;
        }
        else {
            MutableString defaultValue = ArchiveCodec.getBlankValue();
            MutableString mDMYFormat = dateFormatTokens(defaultValue);
            if(ArchiveCodec.isEqualValue(code, mDMYFormat)) {
                format = 14;
            }
            else {
                MutableString mDMYFormat2 = dateFormatTokens(ArchiveCodec.getShortDateFormat());
                if(ArchiveCodec.isEqualValue(code, mDMYFormat2)) {
                    format = 15;
                }
                else {
                    MutableString mDMFormat = dateFormatTokens(ArchiveCodec.getDayMonthFormat());
                    if(ArchiveCodec.isEqualValue(code, mDMFormat)) {
                        format = 16;
                    }
                    else {
                        // locale short date combined with the locale hour-minute time
                        MutableString mTimeFormat = ArchiveCodec.buildDateTimeFormat(
                                FormatTypes.DefaultDatePattern._dft_locale_specific_short,
                                FormatTypes.DefaultTimePattern._tft_locale_specific_hm);
                        MutableString mTimeFormatValue = dateFormatTokens(mTimeFormat);
                        // The combined pattern is no longer needed once its tokens are derived, so
                        // it is released before the comparison.
                        if(mTimeFormat != null) { mTimeFormat.release(); }
                        if(ArchiveCodec.isEqualValue(code, mTimeFormatValue)) {
                            format = 22;
                        }
                        else {
                            // No literal or locale format matched. -1 here means no built-in id,
                            // and no cell is written.
                            format = -1;
                        }
                        if(mTimeFormatValue != null) { mTimeFormatValue.release(); }
                    }
                    if(mDMFormat != null) { mDMFormat.release(); }
                }
                if(mDMYFormat2 != null) { mDMYFormat2.release(); }
            }
            if(mDMYFormat != null) { mDMYFormat.release(); }
        }
        return format;
    }

    /**
     * A null code is treated as the locale short date and returns 14 without touching cell. An
     * empty but non-null code goes through detection. If it falls back, the blank value supplies
     * the tokens.
     */
    public static int getDateFormatIdFor(MutableString code, CellHolder cell) {
        FormatTypes.DefaultDatePattern datePattern = FormatTypes.DefaultDatePattern._dft_locale_specific_short;
        if(code != null) {
            datePattern = ArchiveCodec.detectDatePattern(code, false);
        }
        int format;
        switch(datePattern) {
            case _dft_locale_specific_short:
                format = 14;
                break;
            case _dft_locale_specific_dmy_:
                format = 15;
                break;
            case _dft_locale_specific_dm_:
                format = 16;
                break;
            case _dft_mmm_yy_dash_:
                format = 17;
                break;
            default:
                format = -1;
                break;
        }
        // Any other detected pattern gets -1, and its tokens are stored in cell as a custom
        // format.
        if(format == -1) {
            MutableString dateFormatValue = dateFormatTokens(
                    ArchiveCodec.isEmptyString(code) ? ArchiveCodec.getBlankValue() : code);
            cell.setCell(dateFormatValue);
        }
        return format;
    }

    /**
     * Only the one-digit and two-digit denominators have ids (12 and 13). Other values return -1
     * and, unlike the other lookups, write nothing into cell.
     */
    public static int getFractionFormatId(NumberFormatOptions.ColumnRef decimals, CellHolder cell) {
        int format = -1;
        if(decimals == NumberFormatOptions.ColumnRef._ft_up_to_one_digit) {
            format = 12;
        }
        else if(decimals == NumberFormatOptions.ColumnRef._ft_up_to_two_digit) {
            format = 13;
        }
        return format;
    }

}
