package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

// Built-in number formats. Classifies a format code string into a data type and fills the output
// holders with the detected currency, negative style, decimals, thousands flag and date or time pattern.
public class BuiltinNumberFormats extends BaseValue {

    /**
     * Classifies a format code as general, number, currency, percentage, date, time, scientific,
     * text or custom. With format_id 0 nothing is parsed, ss and the holders are left untouched,
     * and _dt_general is returned. Otherwise the parsed format is always stored in ss, and each
     * later stage runs only while the type is still _dt_custom, so the first stage that matches
     * decides the type. Holders that are null are skipped. ss must be non-null for a nonzero id,
     * and so must ss_override whenever a date or time is detected.
     */
    public static ValueTypes.DataType DetectFormatDataType(
        MutableString format_code,
        int format_id,
        CellHolder ss,
        ByteBuf decimal_places,
        BoolHolder use_thousand_separator,
        ValueTypes.NegativeStyleSetter neg_style,
        Constants.CurrencyHolder currency_id,
        ValueTypes.FormatFlagsSetter format_flags,
        CellHolder ss_override)  {
        ValueTypes.DataType dt = ValueTypes.DataType._dt_general;

        if (format_id != 0) {
            dt = DetectBuiltinFormatDataType(format_id, decimal_places, use_thousand_separator, neg_style, currency_id, ss_override, format_flags);

            // Ids the built-in detection reports as invalid are treated as custom and analysed
            // from the code text below.
            if (dt == ValueTypes.DataType._dt_invalid) {
                dt = ValueTypes.DataType._dt_custom;
            } else if (dt == ValueTypes.DataType._dt_currency || dt == ValueTypes.DataType._dt_accounting) {
                Constants.CurrencyType detected_currency = DetectCurrencyType(format_code);
                // A currency found in the code text replaces whatever currency_id already holds.
                // If none is found, currency_id is left as is.
                if (detected_currency != Constants.CurrencyType.currency_invalid && currency_id != null) {
                    currency_id.setCurrency(detected_currency);
                }
            }

            // The code text is parsed even for ids the built-in table knows. It is stored in ss so
            // the caller receives the rules whatever type is returned.
            ConditionalNumberFormat builtin_cn_format = new ConditionalNumberFormat(format_code);
            builtin_cn_format.rebuildRules();

            ss.setCell(builtin_cn_format);

            // A second rule is read as the negative variant of the first. Formats with more than
            // two rules are never reclassified by any stage.
            if (dt == ValueTypes.DataType._dt_custom && (builtin_cn_format.getRuleCount() == 1 || builtin_cn_format.getRuleCount() == 2)) {
                FormatCondition first_rule = builtin_cn_format.getRule(0);
                
                // Only a first rule with colour -256 is analysed. Any other colour keeps this
                // stage from classifying.
                if (first_rule.getColor() == -256) {
                    MutableString first_rule_style = first_rule.getStyle();
                    int first_rule_style_length = ArchiveCodec.lengthOf2(first_rule_style);
                    int ctype_start = 0;
                    // ctype_end is the inclusive index of the last char. An empty style gives 0,
                    // and every later read is guarded by a length or position test, so an empty
                    // style ends with decimal_points -1.
                    int ctype_end = first_rule_style_length > 0 ? first_rule_style_length - 1 : 0;
                    Constants.CurrencyType currency_type = Constants.CurrencyType.currency_invalid;
                    ValueTypes.NegativeStyle neg_stype = ValueTypes.NegativeStyle._nfns_invalid;

                    // format supposedly starts with currency type
                    if (first_rule_style_length > 0
                        && ArchiveCodec.charAt2(first_rule_style, 0) != '0'
                        && ArchiveCodec.charAt2(first_rule_style, 0) != '#') {
                        currency_type = DetectCurrencyType(first_rule_style);
                        if (currency_type != Constants.CurrencyType.currency_invalid) {
                            // Moves ctype_start onto the first '0' or '#', past the currency
                            // prefix. If neither occurs, it ends at the style length and the
                            // decimal check below yields -1.
                            for (; ctype_start < first_rule_style_length && ArchiveCodec.charAt2(first_rule_style,ctype_start) != '0' && ArchiveCodec.charAt2(first_rule_style, ctype_start) != '#'; ++ctype_start) {
                            }
                        }
                    }

                    // format may end with "_)" padding that matches the bracketed negative part
                    boolean ends_with_brackets = false;
                    // Only tried with two rules. ctype_end > 2 leaves at least two chars once "_)"
                    // is removed. For example, "0.00_)" has ctype_end 5, which becomes 3.
                    if (ctype_end > 2
                        && builtin_cn_format.getRuleCount() == 2
                        && ArchiveCodec.charAt2(first_rule_style, ctype_end) == ')'
                        && ArchiveCodec.charAt2(first_rule_style, ctype_end - 1) == '_') {
                        --ctype_end;
                        --ctype_end;
                        ends_with_brackets = true;
                    }

                    // format may also end with currency type
                    if (currency_type == Constants.CurrencyType.currency_invalid
                        && first_rule_style_length > 0 && ArchiveCodec.charAt2(first_rule_style, ctype_end) != '0') {
                        currency_type = DetectCurrencyType(first_rule_style);
                        if (currency_type != Constants.CurrencyType.currency_invalid) {
                            // Walks ctype_end back to the last '0' so the currency suffix falls
                            // outside the digit span. It stops at index 0 if the style has no '0'.
                            // This only runs when no leading currency was found.
                            for (; ctype_end > 0 && ArchiveCodec.charAt2(first_rule_style, ctype_end) != '0'
                                ; --ctype_end) { // move back until we find last 0 digit
                            }
                        }
                    }
                    
                    // format may now use comma as thousands separator
                    boolean contains_thousand_separator = false;
                    // The grouping prefix is taken to be exactly four chars. The length test
                    // leaves at least one char after it, and ctype_start then moves to that char.
                    if (first_rule_style_length - ctype_start > 4
                        && isDigitGroupingPattern(first_rule_style, ctype_start)) {
                        contains_thousand_separator = true;
                        ctype_start += 4;
                    }

                    // may even use percentage indicator at the end
                    boolean is_percentage = false;
                    // A '%' suffix is only recognised for a single rule without grouping. The '%'
                    // is then dropped from the digit span.
                    if (!contains_thousand_separator
                        && ctype_end > 0 && builtin_cn_format.getRuleCount() == 1
                        && ArchiveCodec.charAt2(first_rule_style, ctype_end) == '%') {
                        --ctype_end;
                        is_percentage = true;
                    }

                    // let's now search for decimal points and see if we get a match
                    int decimal_points = 0;
                    // decimal_points -1 marks a digit span that is not '0' optionally followed by
                    // '.' and zeros. It blocks every negative style below, so no number type is
                    // set and no holder is written.
                    if (ctype_start < first_rule_style_length
                        && ArchiveCodec.charAt2(first_rule_style, ctype_start) == '0') {
                        // A single '0' is left once the currency, grouping prefix and suffixes
                        // have been stripped, so the format has no decimals.
                        if (ctype_start == ctype_end) { // proud owner of an integer results
                            decimal_points = 0;
                        } else if (ctype_start < first_rule_style_length - 2 && ArchiveCodec.charAt2(first_rule_style, ctype_start + 1) == '.') {
                            int pos_start = ctype_start + 2; // skip .
                            int pos = ctype_start + 2;
                            while (pos < ctype_end) {
                                if (ArchiveCodec.charAt2(first_rule_style, pos) != '0') break;
                                ++pos;
                            }
                            // Worked example: for "0.00", ctype_start is 0, ctype_end is 3 and
                            // pos_start is 2, so decimal_points = 3 + 1 - 2 = 2.
                            if (pos >= ctype_end) { // left with a string of zeros up till position ctype_end including ctype_end
                                decimal_points =  ctype_end + 1 - pos_start;
                            } else {
                                decimal_points =  -1; // invalid format
                            }
                        } else {
                            decimal_points =  -1; // invalid format
                        }
                    } else {
                        decimal_points =  -1; // invalid format
                    }

                    // check if red_brackets/brackets format is used for negative values
                    if (builtin_cn_format.getRuleCount() == 1) {
                        if (decimal_points != -1) { // default minus sign is used
                            neg_stype = ValueTypes.NegativeStyle._nfns_minus;
                        }
                    } else if (decimal_points != -1) {
                        FormatCondition second_rule = builtin_cn_format.getRule(1);
                        MutableString second_rule_style = second_rule.getStyle();
                        int second_rule_style_length = ArchiveCodec.lengthOf2(second_rule_style);

                        // A second rule equal to the first but with colour -16776961 gives the red
                        // style. This is only accepted when the first style had no "_)" padding.
                        if (second_rule.getColor() == -16776961
                            && ArchiveCodec.isEqualValue(first_rule_style, second_rule_style)
                            && !ends_with_brackets) { // red version of default format
                            neg_stype = ValueTypes.NegativeStyle._nfns_red;
                        } else if ((ends_with_brackets && second_rule_style_length == first_rule_style_length + 2)
                            || (!ends_with_brackets && second_rule_style_length == first_rule_style_length + 4)) {
                            int pos = 0;
                            // Expects the second style to be the first wrapped in "\(" and "\)".
                            // For example, first "0.00_)" (6 chars) pairs with "\(0.00\)" (8
                            // chars), and first "0.00" (4 chars) pairs with the same 8-char style.
                            // The loop compares second[pos] with first[pos - 2] and stops two
                            // chars before the end, where "\)" must sit.
                            if (ArchiveCodec.charAt2(second_rule_style, 0) == '\\'
                                && ArchiveCodec.charAt2(second_rule_style, 1) == '(') {
                                pos = 2; // shift iterator past first 2 chars
                                // check if format string matches pattern
                                boolean is_copy = true;
                                for (; pos < second_rule_style_length - 2; ++pos) {
                                    if (ArchiveCodec.charAt2(second_rule_style, pos) != ArchiveCodec.charAt2(first_rule_style, pos - 2)) {
                                        is_copy = false;
                                        break;
                                    }
                                }

                                if (is_copy
                                    && ArchiveCodec.charAt2(second_rule_style, pos) == '\\'
                                    && ArchiveCodec.charAt2(second_rule_style, pos + 1) == ')') {
                                    // Only these two colours give a bracket style. Any other
                                    // colour on the second rule leaves neg_stype invalid, so the
                                    // format stays custom in this stage.
                                    if (second_rule.getColor() == -256) {
                                        neg_stype = ValueTypes.NegativeStyle._nfns_brackets;
                                    } else if (second_rule.getColor() == -16776961) {
                                        neg_stype = ValueTypes.NegativeStyle._nfns_red_brackets;
                                    }
                                }
                            }
                        } else if ((ends_with_brackets && second_rule_style_length == first_rule_style_length)
                            || (!ends_with_brackets && second_rule_style_length == first_rule_style_length + 2)) {
                            int pos = 0;
                            // Unescaped variant: "(0.00)" has the same length as "0.00_)" and is
                            // two chars longer than "0.00". Here second[pos] is compared with
                            // first[pos - 1], and the last char must be ')'.
                            if (ArchiveCodec.charAt2(second_rule_style, 0) == '(') {
                                ++pos; // shift iterator past first char
                                // check if format string matches pattern
                                boolean is_copy = true;
                                for (; pos < second_rule_style_length - 1; ++pos) {
                                    if (ArchiveCodec.charAt2(second_rule_style, pos) != ArchiveCodec.charAt2(first_rule_style, pos - 1)) {
                                        is_copy = false;
                                        break;
                                    }
                                }

                                if (is_copy && ArchiveCodec.charAt2(second_rule_style, pos) == ')') {
                                    if (second_rule.getColor() == -256) {
                                        neg_stype = ValueTypes.NegativeStyle._nfns_brackets;
                                    } else if (second_rule.getColor() == -16776961) {
                                        neg_stype = ValueTypes.NegativeStyle._nfns_red_brackets;
                                    }
                                }
                            }
                        }
                    }

                    // Holders are written only once a negative style is recognised, so a partial
                    // match leaves them untouched. Currency takes precedence over percentage,
                    // which takes precedence over number.
                    if (neg_stype != ValueTypes.NegativeStyle._nfns_invalid) {
                        if (currency_type != Constants.CurrencyType.currency_invalid) {
                            dt = ValueTypes.DataType._dt_currency;
                            if (currency_id != null) {
                                currency_id.setCurrency(currency_type);
                            }
                        } else if (is_percentage) {
                            dt = ValueTypes.DataType._dt_percentage;
                        } else {
                            dt = ValueTypes.DataType._dt_number;
                        }
                        if (neg_style != null) {
                            neg_style.setNegativeStyle(neg_stype);
                        }
                        if (decimal_places != null) {
                            decimal_places.setValue(decimal_points);
                        }
                        if (use_thousand_separator != null) {
                            use_thousand_separator.setValue(contains_thousand_separator);
                        }
                    }
                }
            }
            
            // Date and time stage. A second rule is allowed only when its style is exactly "@".
            if (dt == ValueTypes.DataType._dt_custom && (builtin_cn_format.getRuleCount() == 1 || builtin_cn_format.getRuleCount() == 2)) {
                FormatCondition first_rule = builtin_cn_format.getRule(0);
                
                if ((builtin_cn_format.getRuleCount() == 2 ? ArchiveCodec.equalsText(builtin_cn_format.getRule(1).getStyle(), "@") : true)
                    && first_rule.getColor() == -256) {
                    MutableString first_rule_style = first_rule.getStyle();

                    // The two exact codes are mapped directly. Every other style goes through the
                    // substring checks below.
                    if (ArchiveCodec.equalsText(first_rule_style, "m/d/yy")) {
                        dt = ValueTypes.DataType._dt_date;
                        ss_override.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_m_d_yy_));
                    } else if (ArchiveCodec.equalsText(first_rule_style, "m/d/yyyy")) {
                        dt = ValueTypes.DataType._dt_date;
                        ss_override.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_m_d_yyyy_));
                    } else {
                        // These are substring tests, so longer tokens also set the shorter flags:
                        // "hh:m" sets has_sm, "mmmm" sets has_m, and "dddd" sets has_ddd and
                        // has_dd.
                        boolean has_y = ArchiveCodec.lastIndexOfText(first_rule_style, "yy") != -1;
                        boolean has_m  = ArchiveCodec.lastIndexOfText(first_rule_style, "mmm") != -1;
                        boolean has_mm = ArchiveCodec.lastIndexOfText(first_rule_style, "mmmm") != -1;
                        boolean has_ddd = ArchiveCodec.lastIndexOfText(first_rule_style, "ddd") != -1;
                        boolean has_dddd = ArchiveCodec.lastIndexOfText(first_rule_style, "dddd") != -1;
                        boolean has_dd = ArchiveCodec.lastIndexOfText(first_rule_style, "dd") != -1;
                        boolean has_md = ArchiveCodec.lastIndexOfText(first_rule_style, "m/d") != -1;
                        boolean has_dm = ArchiveCodec.lastIndexOfText(first_rule_style, "d/m") != -1;
                        boolean has_hm = ArchiveCodec.lastIndexOfText(first_rule_style, "hh:m") != -1;
                        boolean has_sm = ArchiveCodec.lastIndexOfText(first_rule_style, "h:m") != -1;
                        boolean has_hmm = ArchiveCodec.lastIndexOfText(first_rule_style, "[h]:m") != -1;
                        boolean has_ms = ArchiveCodec.lastIndexOfText(first_rule_style, "m:s") != -1;
                        boolean has_t_t = ArchiveCodec.lastIndexOfText(first_rule_style, "tt") != -1
                            || ArchiveCodec.lastIndexOfText(first_rule_style, "AM/PM") != -1;

                        CellHolder ss_date = new CellHolder();
                        CellHolder ss_time = new CellHolder();

                        boolean has_date = false;
                        boolean has_time = false;

                        // has_date is set as soon as one token is present, even when none of the
                        // patterns below matches.
                        if (has_y || has_m || has_ddd || has_dd || has_md || has_dm) {
                            has_date = true;
                            MutableString pattern_date_builtin_locale_specific_short = ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_locale_specific_short);
                            MutableString pattern_date_builtin_locale_specific_long = ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_locale_specific_long);

                            // try to match some of the handled locale specific formats
                            MutableString tmp_pattern_date_builtin_locale_specific_short = dateFormatTokens(pattern_date_builtin_locale_specific_short);
                            MutableString tmp_pattern_date_builtin_locale_specific_long = dateFormatTokens(pattern_date_builtin_locale_specific_long);

                            // The locale patterns must equal the whole style after
                            // dateFormatTokens. On a match the pattern is handed to ss_date, and
                            // the local reference is nulled so it is not released below.
                            if (ArchiveCodec.isEqualValue(first_rule_style, tmp_pattern_date_builtin_locale_specific_short)) {
                                ss_date.setText(pattern_date_builtin_locale_specific_short);
                                pattern_date_builtin_locale_specific_short = null;
                            } else if (ArchiveCodec.isEqualValue(first_rule_style, tmp_pattern_date_builtin_locale_specific_long)) {
                                ss_date.setText(pattern_date_builtin_locale_specific_long);
                                pattern_date_builtin_locale_specific_long = null;
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "[$-F800]") != -1) {
                                if (!has_dddd && !has_mm) {
                                    ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_locale_specific_short));
                                } else {
                                    ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_locale_specific_long));
                                }
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "dd/mm/yyyy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "dd.mm.yyyy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "dd-mm-yyyy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_dd_mm_yyyy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "dd/mm/yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "dd.mm.yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "dd-mm-yy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_dd_mm_yy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "dd/mmm/yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "dd.mmm.yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "dd-mmm-yy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_dd_mm_yy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "d/m/yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "d.m.yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "d-m-yy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_d_m_yy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "mm/dd/yyyy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "mm.dd.yyyy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "mm-dd-yyyy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_mm_dd_yyyy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "mm/dd/yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "mm.dd.yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "mm-dd-yy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_mm_dd_yy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "m/d/yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "m.d.yy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "m-d-yy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_m_d_yy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "m/d/yyyy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "m.d.yyyy") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "m-d-yyyy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_m_d_yyyy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "yyyy-dd-mm") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_yyyy_dd_mm_dash_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "yyyy/mm/dd") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_yyyy_mm_dd_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "yyyy-mm-dd") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_yyyy_mm_dd_dash_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "m/d") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "m.d") != -1
                                || ArchiveCodec.lastIndexOfText(first_rule_style, "m-d") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_m_d_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "dd mmm yyyy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_dd_mmmm_yyyy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "d mmm yyyy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_d_mmmm_yyyy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "dd-mmm") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_dd_mmmm_dash_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "d mmm yy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_d_mmmm_yy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "dd mmm") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_dd_mmmm_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "d mmmm") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_d_mmmm));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "d mmm") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_d_mmm_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "d-mmm-yyyy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_d_mmm_yyyy_dash_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "d-mmm") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_d_mmm_dash_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "mmm yyyy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_mmmm_yyyy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "mmm yy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_mmmm_yy_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "mmm-yy") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_mmm_yy_dash_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "ddd") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_ddd_));
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "dd") != -1) {
                                ss_date.setText(ArchiveCodec.buildDateFormat(Constants.DefaultDatePattern._dft_dd_));
                            }

                            // The token copies are always released. The built patterns are
                            // released only when they were not handed to ss_date.
                            if (tmp_pattern_date_builtin_locale_specific_short != null) {
                                tmp_pattern_date_builtin_locale_specific_short.release();
                            } 
                            if (tmp_pattern_date_builtin_locale_specific_long != null) {
                                tmp_pattern_date_builtin_locale_specific_long.release();
                            }
                            if (pattern_date_builtin_locale_specific_short != null) {
                                pattern_date_builtin_locale_specific_short.release();
                            }
                            if (pattern_date_builtin_locale_specific_long != null) {
                                pattern_date_builtin_locale_specific_long.release();
                            }
                        }

                        // Time is detected from "h:m", "[h]:m" or "m:s". A style containing "hh:m"
                        // qualifies through has_sm.
                        if (has_sm || has_hmm || has_ms) {
                            has_time = true;
                            MutableString pattern_time_builtin_locale_specific_short = ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_locale_specific_short);
                            MutableString pattern_time_builtin_locale_specific_long = ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_locale_specific_long);

                            // try to match some of the handled locale specific formats
                            MutableString tmp_pattern_time_builtin_locale_specific_short = dateFormatTokens(pattern_time_builtin_locale_specific_short);
                            MutableString tmp_pattern_time_builtin_locale_specific_long = dateFormatTokens(pattern_time_builtin_locale_specific_long);

                            // Unlike the date case, the locale time patterns only need to occur
                            // somewhere in the style.
                            if (ArchiveCodec.lastIndexOfString(first_rule_style, tmp_pattern_time_builtin_locale_specific_short) != -1) {
                                ss_time.setText(pattern_time_builtin_locale_specific_short);
                            } else if (ArchiveCodec.lastIndexOfString(first_rule_style, tmp_pattern_time_builtin_locale_specific_long) != -1) {
                                ss_time.setText(pattern_time_builtin_locale_specific_long);
                            } else if (ArchiveCodec.lastIndexOfText(first_rule_style, "[$-F400]") != -1) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_invalid_));
                            } else if (has_hm && has_ms && has_t_t) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_hh_mm_ss_am_pm_));
                            } else if (has_sm && has_ms && has_t_t) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_h_mm_ss_am_pm_));
                            } else if (has_hm && has_t_t) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_hh_mm_am_pm_));
                            } else if (has_sm && has_t_t) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_h_mm_am_pm_));
                            } else if (has_hm && has_ms) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_hh_mm_ss_));
                            } else if (has_sm && has_ms) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_h_mm_ss_));
                            } else if (has_hm) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_hh_mm_));
                            } else if (has_sm) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_h_mm_));
                            } else if (has_hmm && has_ms) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_hhhh_mm_ss_));
                            } else if (has_hmm) {
                                ss_time.setText(ArchiveCodec.buildTimeFormat(Constants.DefaultTimePattern._tft_hhhh_mm_));
                            }

                            if (tmp_pattern_time_builtin_locale_specific_short != null) {
                                tmp_pattern_time_builtin_locale_specific_short.release();
                            }
                            if (tmp_pattern_time_builtin_locale_specific_long != null) {
                                tmp_pattern_time_builtin_locale_specific_long.release();
                            }
                        }

                        // A style with both parts is still reported as _dt_date. Its override is
                        // the date pattern, a space, then the time pattern.
                        if (has_date && has_time) {
                            dt = ValueTypes.DataType._dt_date; // DateTime

                            TextBuilder sb = ArchiveCodec.newStringBuilder();
                            sb = sb != null ? sb : new TextBuilder();
                            ArchiveCodec.appendIfNotNull(sb, ss_date.getAsText());
                            sb = sb != null ? sb : new TextBuilder();
                            ArchiveCodec.appendChar(sb, ' ');
                            sb = sb != null ? sb : new TextBuilder();
                            ArchiveCodec.appendIfNotNull(sb, ss_time.getAsText());

                            ss_override.setBuilder(sb);
                        } else if (has_date) {
                            dt = ValueTypes.DataType._dt_date;
                            ss_override.setText(ss_date.detachAsText());
                        } else if (has_time) {
                            dt = ValueTypes.DataType._dt_time;
                            ss_override.setText(ss_time.detachAsText());
                        }

                        // Both holders are local scratch and are released on every path through
                        // this stage.
                        ss_date.clear();
                        if (ss_date != null) {
                            ss_date.release();
                        }

                        ss_time.clear();
                        if (ss_time != null) {
                            ss_time.release();
                        }
                    }
                }
            }

            // Scientific stage, single rule only. The style must start with '0' and end in "E+00".
            if (dt == ValueTypes.DataType._dt_custom && builtin_cn_format.getRuleCount() == 1) {
                FormatCondition first_rule = builtin_cn_format.getRule(0);
                
                if (first_rule.getColor() == -256) {
                    MutableString first_rule_style = first_rule.getStyle();
                    int first_rule_style_length = ArchiveCodec.lengthOf2(first_rule_style);

                    // check for scientific patters
                    // 0E+00
                    // 0.0E+00
                    if (first_rule_style_length > 4
                        && ArchiveCodec.charAt2(first_rule_style, 0) == '0'
                        && ArchiveCodec.charAt2(first_rule_style, first_rule_style_length - 1) == '0'
                        && ArchiveCodec.charAt2(first_rule_style, first_rule_style_length - 2) == '0'
                        && ArchiveCodec.charAt2(first_rule_style, first_rule_style_length - 3) == '+'
                        && ArchiveCodec.charAt2(first_rule_style, first_rule_style_length - 4) == 'E') {
                        // Length 5 is exactly "0E+00". Length 6, with one char between '0' and
                        // "E+00", is not accepted.
                        if (first_rule_style_length == 5) { // 0E+00
                            dt = ValueTypes.DataType._dt_scientific;
                            if (decimal_places != null) {
                                decimal_places.setValue(0);
                            }
                            if (use_thousand_separator != null) {
                                use_thousand_separator.setValue(false);
                            }
                        } else if (first_rule_style_length != 6 && ArchiveCodec.charAt2(first_rule_style, 1) == '.') { // 0.0E+00
                            // Every char from index 2 up to the 'E' must be '0'. For example,
                            // "0.00E+00" has length 8, so indices 2 and 3 are checked and
                            // decimal_places is 8 - 6 = 2.
                            boolean all_zeros = true;
                            for (int i = 2; i < first_rule_style_length - 4; ++i) {
                                if (ArchiveCodec.charAt2(first_rule_style, i) != '0') {
                                    all_zeros = false;
                                    break;
                                }
                            }

                            if (all_zeros) {
                                dt = ValueTypes.DataType._dt_scientific;
                                if (decimal_places != null) {
                                    decimal_places.setValue(first_rule_style_length - 6);
                                }
                                if (use_thousand_separator != null) {
                                    use_thousand_separator.setValue(false);
                                }
                            }
                        }
                    }
                }
            }

            // Text stage: a single rule with colour -256 and a style of exactly "@".
            if (dt == ValueTypes.DataType._dt_custom && builtin_cn_format.getRuleCount() == 1) {
                FormatCondition first_rule = builtin_cn_format.getRule(0);

                if (first_rule.getColor() == -256
                    && ArchiveCodec.equalsText(first_rule.getStyle(), "@")) {
                    dt = ValueTypes.DataType._dt_text;
                }
            }
        }
        return dt;
    }

}
