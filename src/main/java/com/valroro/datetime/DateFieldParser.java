/*
 * Turns a parsed date token into a DateTimeValue and a default display format. createMatcher takes
 * the last child of the token node and picks a branch by its rule name: three numbers, two
 * numbers, or one. It maps the numbers to day, month and year by the date order ArchiveCodec reads
 * from the context's current text. When the result is a real calendar date it builds that date,
 * and it writes the chosen format back into the CellValueContext, replacing the text the order was
 * read from.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;

class DateFieldParser extends ActionFactory {

    public DateFieldParser() {
    }

    @Override
    public BaseValue createMatcher(MutableString fieldName,
            ParseNode tokenNode, DateFormatBase div) {
        // div is cast, so it must be a CellValueContext; the date order comes from its current
        // value.
        CellValueContext ctx = (CellValueContext) div;

        Constants.DotState dot_status = ArchiveCodec
                .getDateOrder(ctx.getValue());
        int year = 0, month = 0, day = 0;
        int digit_for_day = 0, digit_for_month = 0, digit_for_year = 0;
        boolean invalid = false;
        Constants.DefaultDatePattern dfmt = Constants.DefaultDatePattern._dft_invalid_;

        // The last child carries the rule whose name selects the branch below.
        ParseNode two_numbers_with_dot = (ParseNode) ArchiveCodec
                .lastEntry(tokenNode.children);

        // The loop body runs once: each branch ends in break, which jumps straight to the shared
        // date building after the loop.
        do {
            if (ArchiveCodec.equalsText(two_numbers_with_dot.rule.name,
                    "DATE_DMY_1_CONST")
                    || ArchiveCodec.equalsText(two_numbers_with_dot.rule.name,
                            "DATE_YDM_1_CONST")
                    || ArchiveCodec.equalsText(two_numbers_with_dot.rule.name,
                            "DATE_DMY_2_CONST")
                    || ArchiveCodec.equalsText(two_numbers_with_dot.rule.name,
                            "DATE_YDM_2_CONST")) {

                // Children 0, 2 and 4 are read as numbers; the odd positions are not used.
                ParseNode number1 = (ParseNode) ArchiveCodec.itemAt2(
                        two_numbers_with_dot.children, 0);
                ParseNode number2 = (ParseNode) ArchiveCodec.itemAt2(
                        two_numbers_with_dot.children, 2);
                ParseNode number3 = (ParseNode) ArchiveCodec.itemAt2(
                        two_numbers_with_dot.children, 4);
                MutableString n1_s = number1.extractText(fieldName);
                MutableString n2_s = number2.extractText(fieldName);
                MutableString n3_s = number3.extractText(fieldName);
                // The digit_for_ names record only reading position (first, second, third); the
                // order below decides what each number means.
                digit_for_day = n1_s.toInt();
                digit_for_month = n2_s.toInt();
                digit_for_year = n3_s.toInt();

                // YDM rules: the first number is always the year, and the order decides which of
                // the other two is the day. Example: numbers 2024, 5, 7 give day 7 and month 5
                // under mdy or ymd, but day 5 and month 7 under dmy or ydm.
                if (!ArchiveCodec.equalsText(two_numbers_with_dot.rule.name,
                        "DATE_DMY_1_CONST")
                        && !ArchiveCodec.equalsText(two_numbers_with_dot.rule.name,
                                "DATE_DMY_2_CONST")) {

                    switch (dot_status) {
                    case _dot_mdy:
                    case _dot_ymd:
                        day = digit_for_year;
                        month = digit_for_month;
                        year = digit_for_day;
                        break;

                    case _dot_dmy:
                    case _dot_ydm:
                        day = digit_for_month;
                        month = digit_for_year;
                        year = digit_for_day;
                        break;

                    // An unknown order leaves all three at 0, which fails the month check below,
                    // so only the fallback reading can still give a date.
                    default:
                        day = 0;
                        month = 0;
                        year = 0;
                        break;
                    }
                } else {

                    // DMY rules: numbers 7, 5, 2024 give 7 May 2024 under dmy and 5 July 2024
                    // under mdy; ydm and ymd orders read the first number as the year instead.
                    switch (dot_status) {
                    case _dot_mdy:
                        day = digit_for_month;
                        month = digit_for_day;
                        year = digit_for_year;
                        break;

                    case _dot_dmy:
                        day = digit_for_day;
                        month = digit_for_month;
                        year = digit_for_year;
                        break;

                    case _dot_ydm:
                        day = digit_for_month;
                        month = digit_for_year;
                        year = digit_for_day;
                        break;

                    case _dot_ymd:
                        day = digit_for_year;
                        month = digit_for_month;
                        year = digit_for_day;
                        break;

                    default:
                        day = 0;
                        month = 0;
                        year = 0;
                        break;
                    }
                }

                // Three-number dates get the locale-specific short format.
                dfmt = Constants.DefaultDatePattern._dft_locale_specific_short;

                if (n1_s != null)
                    n1_s.release();
                if (n2_s != null)
                    n2_s.release();
                if (n3_s != null)
                    n3_s.release();
                break;
            }

            // Two numbers take the current year. Example: 7 and 5 give day 5, month 7 under mdy or
            // ymd, and day 7, month 5 under dmy or ydm.
            if (ArchiveCodec.equalsText(two_numbers_with_dot.rule.name,
                    "DATE_DM_1_CONST")
                    || ArchiveCodec.equalsText(two_numbers_with_dot.rule.name,
                            "DATE_DM_2_CONST")) {

                ParseNode number1 = (ParseNode) ArchiveCodec.itemAt2(
                        two_numbers_with_dot.children, 0);
                ParseNode number2 = (ParseNode) ArchiveCodec.itemAt2(
                        two_numbers_with_dot.children, 2);
                MutableString n1_s = number1.extractText(fieldName);
                MutableString n2_s = number2.extractText(fieldName);

                digit_for_day = n1_s.toInt();
                digit_for_month = n2_s.toInt();
                digit_for_year = ArchiveCodec.getCurrentYear();

                switch (dot_status) {
                case _dot_mdy:
                case _dot_ymd:
                    day = digit_for_month;
                    month = digit_for_day;
                    year = digit_for_year;
                    break;

                case _dot_dmy:
                case _dot_ydm:
                    day = digit_for_day;
                    month = digit_for_month;
                    year = digit_for_year;
                    break;

                default:
                    break;
                }

                // The format is chosen even under an unknown order, so the day-month format is
                // written back whether or not a date results.
                dfmt = Constants.DefaultDatePattern._dft_locale_specific_dm_;

                if (n1_s != null)
                    n1_s.release();
                if (n2_s != null)
                    n2_s.release();
                break;
            }

            // Any other rule is read as a single number in child 0.
            ParseNode single_digit_token = (ParseNode) ArchiveCodec
                    .itemAt2(two_numbers_with_dot.children, 0);
            MutableString one_number_s = single_digit_token
                    .extractText(fieldName);
            day = one_number_s.toInt();
            // 0 to 31 is a day in the current month and year. A larger value becomes 1 January of
            // that year (1999 gives 1999-01-01) and leaves the format invalid, so no format is
            // written back. A negative value marks the input invalid.
            if (day >= 0) {
                // no month was given, use current month
                if (day <= 31) {
                    month = ArchiveCodec.getCurrentMonth(); // current month number
                    year = ArchiveCodec.getCurrentYear(); // current year number
                    dfmt = Constants.DefaultDatePattern._dft_mmm_yy_dash_;
                } else { // day > 31, day must be year
                    year = day;
                    month = 1;
                    day = 1;
                }
            } else
                invalid = true;

            if (one_number_s != null)
                one_number_s.release();

            break;
        } while (true);

        DateTimeValue dateValue = null;
        MutableString dateFormatted = null;

        // The order-mapped values are tried first. If they fail, the raw numbers are tried as
        // year, month and day in reading order: a YDM rule with 2024, 7, 13 under dmy maps to
        // month 13, which fails, and the fallback gives 13 July 2024.
        if (!invalid) {

            if ((month > 0) && (month < 13)
                    && (day <= ArchiveCodec.daysInMonth(month, year))) { // valid by the order
                dateValue = ArchiveCodec.makeDate(year, month, day, 0, 0, 0, true);
            } else if ((digit_for_month > 0) && (digit_for_month < 13)
                    && (digit_for_year <= ArchiveCodec.daysInMonth(digit_for_month, digit_for_day))) { // read the digits as year, month, day
                dateValue = ArchiveCodec.makeDate(digit_for_day, digit_for_month, digit_for_year, 0, 0, 0, true);
            }

            // The format is written back even when no date was built, as long as a branch chose
            // one.
            if (dfmt != Constants.DefaultDatePattern._dft_invalid_)
                dateFormatted = ArchiveCodec.buildDateFormat(dfmt);

            if (dateFormatted != null)
                ctx.setValue(dateFormatted);
        }

        // Null when the input was invalid or neither reading formed a date.
        return dateValue;
    }

}
