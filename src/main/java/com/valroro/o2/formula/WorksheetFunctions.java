package com.valroro.o2.formula;

import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionEnums.FunctionKind;
import com.valroro.o2.formula.FunctionEnums.OperatorSink;
import com.valroro.o2.formula.FunctionEnums.OperatorType;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.o2.formula.ShapeTypes.GradientPosition;
import com.valroro.o2.formula.ShapeTypes.GradientType;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.ValueTypes.DataTypeHolder;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.o2.formula.util.FormatBuffer;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * Declares only static members, so callers use the class name directly and no BaseValue instance
 * state is involved.
 */
public class WorksheetFunctions extends BaseValue {

  /**
   * Public, mutable and shared by every caller; it starts as the character with code 1.
   */
  public static char escapeMarker = 1;
  
  /**
   * Rounds value to a multiple of significance, moving away from zero: 7 with 3 gives 9, -7 with
   * -3 gives -9, and 6 with 3 stays 6. A significance of 0 returns 0 without an error; value and
   * significance of opposite signs set an invalid-number error and return 0. A zero value with a
   * negative significance counts as non-negative and so also sets the error.
   */
  public static double floorToMultiple(double value, double significance, ErrorState errorState) {
    double result = 0;
    if (significance != 0) {
      boolean neg = value < 0;
      if ((!neg && significance > 0) || (neg && significance < 0)) {
        // The cast truncates toward zero, and quotients outside the int range saturate at
        // Integer.MIN_VALUE or MAX_VALUE, which bounds the multiple that can be produced.
        int index = (int)(value / significance);
        result = index * significance;
        // Truncation leaves result on the zero side of value; when value is not already an exact
        // multiple, one more significance carries it past value. For 7 and 3: index 2, result 6,
        // which is below 7, so 9.
        if ((neg && result > value) || (!neg && result < value)) {
          result += significance;
        }
      } else {
        // Reached when the signs differ, for example value 5 with significance -2; result stays 0.
        errorState.setInvalidNumber();
      }
    }
    return result;
  }
  
  /**
   * Returns ln(value) for positive input; zero or negative input sets an invalid-number error and
   * returns 0, and callers check errorState before using the value.
   */
  public static double naturalLog(double value, ErrorState errorState) {
    double result = 0;
    if (value > 0) {
      result = MathUtil.ln(value);
    } else {
      errorState.setInvalidNumber();
    }
    return result;
  }
  
  /**
   * Multiplies 2..value into a double, so 0 and 1 both give 1 and 5 gives 120. Doubles lose
   * integer exactness beyond about 22!, and from 171 on the product exceeds Double.MAX_VALUE and
   * becomes Infinity. Negative input sets an invalid-number error and returns 0.
   */
  public static double factorial(int value, ErrorState errorState) {
    double result = 0.0;
    if (value >= 0) {
      result = 1.0;
      for (int factor = 2; factor <= value; factor++) {
        result = factor * result;
      }
    } else {
      errorState.setInvalidNumber();
    }
    return result;
  }
  
  /**
   * Computes an actual/actual year fraction: the absolute day count between the dates divided by a
   * year length that depends on whether the dates lie within one year of each other. The year
   * tests read date1 as the earlier date, while the day count itself ignores order.
   */
  public static double actualYearFraction(DateTimeValue date1, DateTimeValue date2) {
    ByteBuf year1 = new ByteBuf(0);
    ByteBuf month1 = new ByteBuf(0);
    ByteBuf day1 = new ByteBuf(0);
    ByteBuf hour1 = new ByteBuf(0);
    ByteBuf minute1 = new ByteBuf(0);
    ByteBuf second1 = new ByteBuf(0);
    ByteBuf year2 = new ByteBuf(0);
    ByteBuf month2 = new ByteBuf(0);
    ByteBuf day2 = new ByteBuf(0);
    ByteBuf hour2 = new ByteBuf(0);
    ByteBuf minute2 = new ByteBuf(0);
    ByteBuf second2 = new ByteBuf(0);
    // readDateParts fills the ByteBuf holders in place; only year, month and day are read
    // afterwards, the time parts are filled but not consulted.
    ArchiveCodec.readDateParts(date1, year1, month1, day1, hour1, minute1, second1, true);
    ArchiveCodec.readDateParts(date2, year2, month2, day2, hour2, minute2, second2, true);
    // daysBetween's result is truncated to int and made non-negative, so swapping the dates gives
    // the same totalDays.
    int totalDays = MathUtil.absInt((int) (ArchiveCodec.daysBetween(date1, date2)));
    double result;
    // Case 1 applies when both dates are in the same year, or date2 is in the next year on a
    // month/day not after date1's, which keeps the span at most one year.
    if ((year1.getValue() == year2.getValue() ||
        (year1.getValue() + 1 == year2.getValue() &&
        (month1.getValue() > month2.getValue() ||
         (month1.getValue() == month2.getValue() &&
         day1.getValue() >= day2.getValue()))))) {
      // case 1: distance of less than 1 year is measured against the year containing
      // the days involved
      int yearSize = 365;
      // Both dates in the same leap year use 366 days regardless of whether the span covers the
      // 29th of February.
      if (year1.getValue() == year2.getValue() && ArchiveCodec.isLeapYear(year1.getValue())) {
        yearSize = 366;
      } else if ((ArchiveCodec.isLeapYear(year1.getValue()) && (month1.getValue() == 1 ||
          (month1.getValue() == 2 && day1.getValue() != 29))) || (ArchiveCodec.isLeapYear(year2.getValue()) &&
          (month2.getValue() > 2 || (month2.getValue() == 2 && day2.getValue() == 29)))) {
        // Across two years the span gets 366 when the start lies in a leap year on or before the
        // 28th of February, or the end lies in a leap year on or after the 29th of February;
        // otherwise it stays 365.
        yearSize = 366;
      }
      // Example: 200 days within a common year give 200 / 365 = 0.548; the same 200 days inside
      // one leap year give 200 / 366 = 0.546.
      result = totalDays / (double)yearSize;
    } else {
      // case 2: distance of more than a year is measured against the average days/year
      // involved
      DateTimeValue date3 = ArchiveCodec.makeDate(year1.getValue(), 1, 1, 0, 0, 0, false);
      // Both makeDate results are released below once their day count has been taken.
      DateTimeValue date4 = ArchiveCodec.makeDate(year2.getValue() + 1, 1, 1, 0, 0, 0, false);
      int spanYearSize = MathUtil.absInt((int) ArchiveCodec.daysBetween(date3, date4));
      // A zero span would make the average year length zero; the fraction then falls back to 1
      // instead of dividing.
      if (spanYearSize != 0) {
        // Counts the years inclusively, so year1 and year2 one apart give 2.
        int numYears = (year2.getValue() - year1.getValue() + 1);
        double avgYearSize = spanYearSize / (double)numYears;
        result = totalDays / avgYearSize;
      } else {
        result = 1;
      }
      if (date3 != null) {
        date3.release();
      }
      if (date4 != null) {
        date4.release();
      }
    }
    return result;
  }
  
  /**
   * Dispatches on basis: 0 uses yearFracThirty360, 1 actual/actual, 2 actual days over 360, 3
   * actual days over 365, and 4 yearFracUs. Any other basis returns 0 without reporting an error.
   */
  public static double yearFraction(DateTimeValue date1, DateTimeValue date2, int basis, boolean absolute) {
    double result = 0;
    // Basis 0 and basis 4 pass absolute through, so with absolute set they return a day count on a
    // 30-day-month calendar rather than a fraction.
    if (basis == 0) {
      result = yearFracThirty360(date1, date2, absolute);
    } else if (basis > 0 && basis < 4) {
      // With absolute set, bases 1 to 3 all return the raw daysBetween result, so the basis only
      // matters for the divisor.
      if (absolute) {
        // The arguments are passed as (date2, date1), so the sign of the result follows
        // daysBetween's convention for that order.
        result = ArchiveCodec.daysBetween(date2, date1);
      } else {
        if (basis == 1) {
          result = actualYearFraction(date1, date2);
        } else if (basis == 2) {
          result = ArchiveCodec.daysBetween(date2, date1) / 360.0;
        } else {
          result = ArchiveCodec.daysBetween(date2, date1) / 365.0;
        }
      }
    } else if (basis == 4) {
      result = yearFracUs(date1, date2, absolute);
    }
    return result;
  }
  
  /**
   * Computes a 30/360 fraction: each date's day is adjusted, then both dates become year*360 +
   * month*30 + day and the difference is divided by 360, or returned as a day count when absolute
   * is set.
   */
  public static double yearFracThirty360(DateTimeValue date1, DateTimeValue date2, boolean absolute) {
    ByteBuf year1 = new ByteBuf(0);
    ByteBuf month1 = new ByteBuf(0);
    ByteBuf day1 = new ByteBuf(0);
    ByteBuf hour1 = new ByteBuf(0);
    ByteBuf minute1 = new ByteBuf(0);
    ByteBuf second1 = new ByteBuf(0);
    ByteBuf year2 = new ByteBuf(0);
    ByteBuf month2 = new ByteBuf(0);
    ByteBuf day2 = new ByteBuf(0);
    ByteBuf hour2 = new ByteBuf(0);
    ByteBuf minute2 = new ByteBuf(0);
    ByteBuf second2 = new ByteBuf(0);
    ArchiveCodec.readDateParts(date1, year1, month1, day1, hour1, minute1, second1, true);
    ArchiveCodec.readDateParts(date2, year2, month2, day2, hour2, minute2, second2, true);
    // days1 and days2 start as the calendar days; only the first matching branch below adjusts
    // them.
    int days1 = day1.getValue();
    int days2 = day2.getValue();
    // Adjustments: both on the 31st become 30 and 30; a start on the 31st becomes 30; a start on
    // the 30th with an end on the 31st moves the end to 30; both on the last day of February
    // become 30 and 30; a start alone on the last day of February becomes 30. An end on the 31st
    // with a start before the 30th stays 31.
    if (day1.getValue() == 31 && day2.getValue() == 31) {
      days1 = 30;
      days2 = 30;
    } else if (day1.getValue() == 31) {
      days1 = 30;
    } else if (day1.getValue() == 30 && day2.getValue() == 31) {
      // Reached only when day1 is exactly 30, so an end on the 31st after a start on, say, the
      // 15th keeps 31 days.
      days2 = 30;
    } else if (month1.getValue() == 2 && month2.getValue() == 2 &&
        day1.getValue() == ArchiveCodec.daysInMonth(month1.getValue(), year1.getValue()) &&
        day2.getValue() == ArchiveCodec.daysInMonth(month2.getValue(), year2.getValue())) {
      // February's last day is 28 or 29 depending on the year, so daysInMonth decides whether the
      // rule applies; the 28th of a leap year does not qualify.
      days1 = 30;
      days2 = 30;
    } else if (month1.getValue() == 2 && day1.getValue() ==
        ArchiveCodec.daysInMonth(month1.getValue(), year1.getValue())) {
      days1 = 30;
    }
    // totalDays1 is built from date2 and totalDays2 from date1, so the result is positive when
    // date2 is the later date. Example: 31 January to 31 March of one year gives days 30 and 30, a
    // difference of 60, and 60 / 360 = 0.1667.
    int totalDays1 = (days2 + (month2.getValue() * 30) + (year2.getValue() * 360)); 
    int totalDays2 = (days1 + (month1.getValue() * 30) + (year1.getValue() * 360)); 
    // The divisor of 1.0 keeps the absolute mode a plain day count in double form.
    double result = (totalDays1 - totalDays2) / (!absolute ? 360.0 : 1.0);
    return result;
  }
  
  /**
   * Returns the base-10 exponent of value, floor(log10(value)), by counting divisions or
   * multiplications by ten: 1234 gives 3, 5 gives 0, 0.05 gives -2 (0.5 then 5). Zero returns 0.
   * formatNumber calls it only after making the value non-negative.
   */
  public static int decimalExponent(double value) {
    int exp = 0;
    if (value != 0) {
      double floorLog10 = value;
      // Works on a copy so the downward scaling does not affect the upward loop below, which only
      // runs for values under 1.
      while (floorLog10 >= 10.0) {
        floorLog10 /= 10.0;
        exp++;
      }
      // For values of at least 1 this loop does not run; for 0.05 it runs twice, ending at 5 with
      // exp -2.
      while (value < 1.0) {
        value *= 10.0;
        exp--;
      }
    }
    return exp;
  }

  /**
   * Counts the operands of an operator chain without descending into parenthesized
   * sub-expressions: a+b*c (unparenthesized) gives 3, (a+b)*c gives 2, and a non-operator
   * expression gives 1. normalizeOperators sizes its operator array from this count minus one.
   */
  public static int countOperands(Expression outerOperator) {
    int result = 1;
    if (outerOperator instanceof OperatorExpression) {
      OperatorExpression operatorExpr = (OperatorExpression)outerOperator;
      Expression leftOperand = operatorExpr.getLeftOperand();
      Expression rightOperand = operatorExpr.getRightOperand();
      // The initial 1 is discarded for operators; each side below contributes either its own
      // recursive count or exactly one.
      result = 0;
      // A null or parenthesized side counts as one operand, the same slot flattenOperands gives
      // it.
      if (leftOperand != null && !leftOperand.isParenthesized()) {
        result = countOperands(leftOperand);
      } else {
        result++;
      }
      if (rightOperand != null && !rightOperand.isParenthesized()) {
        result += countOperands(rightOperand);
      } else {
        result++;
      }
    }
    return result;
  }
  
  /**
   * Delegates to ElementUtil.parseDateValue; entry receives whatever that parser records about the
   * parsed text.
   */
  public static DateTimeValue parseDate(MutableString text, CellHolder entry) {
    return ElementUtil.parseDateValue(text, entry);
  }
  
  /**
   * Classifies text as a date, a time or a date with time, stores the kind in typeHolder and the
   * text of the recognised parts in target, and returns the parsed value or null. If nothing
   * parses, the holder keeps the type it came with, and that type is written back unless it is
   * _dt_invalid.
   */
  public static DateTimeValue parseDateOrTime(MutableString text, DataTypeHolder typeHolder, CellHolder target) {
    // typeHolder is read here before any null test, so callers must pass one; the null check
    // further down does not guard this read.
    DataType dataType = typeHolder.getType();
    CellHolder dateHolder = new CellHolder();
    CellHolder timeHolder = new CellHolder();
    DateTimeValue finalResult;
    // A trimmed working copy is used for splitting, while the fallbacks further down parse the
    // original untrimmed text.
    TextBuilder textBuf = ArchiveCodec.makeKeyOrNull(text, true);
    ArchiveCodec.trimText(textBuf);
    // A space or tab marks a possible date-then-time pair.
    int spacePosition = ArchiveCodec.indexOfAnyChar(textBuf,
            new MutableString(" \t"));
    if (spacePosition != -1) {
      // The text is cut at the separator into a leading piece and the trimmed remainder; the
      // leading piece must parse as a date with day and month, the remainder as a time that is
      // explicitly given.
      MutableString tmp = ArchiveCodec.substringOf(textBuf, spacePosition);
      TextBuilder std1 = ArchiveCodec.makeKeyOrNull(textBuf.substringFrom(spacePosition), true);
      ArchiveCodec.trimText(std1);
      DateTimeValue dateResult = parseDateLenient(tmp,
          true, dateHolder);
      DateTimeValue timeResult = parseDateTimeHint(std1,
          true, timeHolder);
      if (tmp != null) {
        tmp.release();
      }
      if (std1 != null) {
        std1.release();
      }
      // Only when both halves parse are they combined into one value typed as a date; the halves
      // themselves are released afterwards in either case.
      if (!ArchiveCodec.isNullDate(dateResult) && !ArchiveCodec.isNullDate(timeResult)) {
        finalResult = ArchiveCodec.
          addDateTime(dateResult, timeResult, true);
        dataType = DataType._dt_date;
      } else {
        // Otherwise the whole original text is tried as a time without requiring one to be
        // explicit, so a text such as a time with a trailing marker can still be recognised.
        finalResult = parseDateTimeHint(text, false,
            timeHolder);
        if (finalResult != null) {
          dataType = DataType._dt_time;
        }
      }
      if (dateResult != null) {
        dateResult.release();
      }
      if (timeResult != null) {
        timeResult.release();
      }
    } else {
      // Without a separator the order of attempts decides ambiguous text: a lenient date first,
      // then a time, then a date that must have day and month. Text that parses as a lenient date
      // is therefore never classed as a time.
      finalResult = parseDateLenient(text, false,
          dateHolder);
      if (finalResult != null) {
        dataType = DataType._dt_date;
      } else {
        finalResult = parseDateTimeHint(text,
            false, timeHolder);
        if (finalResult != null) {
          dataType = DataType._dt_time;
        } else {
          finalResult = parseDateLenient(text,
              true, dateHolder);
          if (finalResult != null) {
            dataType = DataType._dt_date;
          }
        }
      }
    }
    if (textBuf != null) {
      textBuf.release();
    }
    // dataType is still the holder's original type when no attempt succeeded.
    DataType result = dataType;
    // An invalid type leaves both the holder and target untouched.
    if (typeHolder != null && result != DataType._dt_invalid) {
      if (typeHolder != null) {
        typeHolder.setType(result);
      }
      if (target != null) {
        // A time stores only the time holder's text; a date stores the date text, followed by a
        // space and the time text when a time was also parsed.
        if (result == DataType._dt_time) {
          target.setCell(timeHolder.detachAsText());
        } else {
          TextBuilder resultText = ArchiveCodec.newStringBuilder();
          ArchiveCodec.appendIfNotNull(resultText, dateHolder.getAsText());
          if (timeHolder.getAsText() != null) {
            ArchiveCodec.appendChar(resultText, ' ');
            ArchiveCodec.appendIfNotNull(resultText, timeHolder.getAsText());
          }
          target.setCell(resultText);
        }
      }
    }
    // Both holders are cleared before release so their text is dropped even if release keeps the
    // holder itself alive elsewhere.
    dateHolder.clear();
    if (dateHolder != null) {
      dateHolder.release();
    }
    timeHolder.clear();
    if (timeHolder != null) {
      timeHolder.release();
    }
    return finalResult;
  }
  
  public static DateTimeValue parseDateLenient(MutableString text, boolean requireDayAndMonth, CellHolder target) {
    return ElementUtil.parseDateValueLenient(text, requireDayAndMonth, target);
  }
  
  /**
   * The return value is a new text object owned by the caller. errorState may be null, which turns
   * off every format check except those that only flip the local error flag; with a non-null
   * errorState that already holds an error, nothing is formatted and an empty text is returned.
   */
  public static MutableString formatNumber(double value, MutableString formatText, boolean use1904Dates,
      ErrorState errorState, ColumnWidthSink sizes, boolean keepMinus) {
    // The format is checked first, then the value is written either as a number (digits,
    // decimals, exponent or fraction) or as a date and time. With sizes given, the positions
    // of padding characters are reported for column sizing.
    MutableString result;
    TextBuilder scratch = ArchiveCodec.newStringBuilder();
    TextBuilder output = ArchiveCodec.newStringBuilder();
    boolean numericFill = false;
    boolean dateFill = false;
    boolean afterDecimalPoint = false;
    int decPointCtr = 0;
    int unbrokenWildcardCtr = 0;
    int numQuestionMarks = 0;
    boolean slashSeen = false;
    int replacedWildcardCtr = 0;
    int positions[] = null;
    char chars[] = null;
    boolean error = false;
    int numChars;
    char decMark;
    char groupingMark;
    int i;
    char ch;
    numChars = ArchiveCodec.lengthOf2(formatText);
    // When column sizes are requested, the format is read with fixed '.' and ',' instead of the
    // locale separators, so sizing formats follow one fixed notation.
    decMark = (sizes != null) ? '.' : ArchiveCodec.decimalSeparator;
    groupingMark = (sizes != null) ? ',' : ArchiveCodec.thousandsSeparator;
    // First pass: validate the format and decide between numeric and date output without writing
    // anything.
    if ((errorState == null) || !errorState.hasError()) {
      for (i = 0; i < numChars; i++) {
        ch = ArchiveCodec.charAt2(formatText, i);
        // Backslash, asterisk and underscore take the next character as their operand, so the loop
        // skips it; one of them as the last character sets an invalid-value error.
        if ((ch == '\\') || (ch == '*') || (ch == '_')) {
          if (i == numChars - 1) {
            if (errorState != null) {
              errorState.setInvalidValue();
            }
          } else {
            // Underscores are counted so padding records can be sized before the output pass.
            i++;
            if (ch == '_') {
              unbrokenWildcardCtr++;
            }
          }
        } else if (ch == '"') {
          // Skips a quoted literal; reaching the end without a closing quote is an invalid value.
          while (++i < numChars) {
            if (ArchiveCodec.charAt2(formatText, i) == '"') {
              break;
            }
          }
          if ((errorState != null) && (i == numChars)) {
            errorState.setInvalidValue();
          }
        } else {
          // up to three zeros right after a decimal point do not count as digit placeholders
          if (afterDecimalPoint == true) {
            if (ch != '0') {
              afterDecimalPoint = false;
              decPointCtr = 0;
            } else {
              decPointCtr++;
              if (decPointCtr > 3) {
                afterDecimalPoint = false;
                decPointCtr = 0;
              }
            }
          }
          // The decimal mark starts the window in which up to three zeros do not mark the format
          // as numeric.
          if (ch == decMark) {
            afterDecimalPoint = true;
          } else if (ch == '?') {
            numQuestionMarks++;
          }
          // '?', '#' and a '0' outside that window mark the format as numeric.
          if ((ch == '?') || (ch == '#') || ((ch == '0') && (afterDecimalPoint == false))) {
            numericFill = true;
          } else if ((ch == '[') || (ch == 'm') || (ch == 'M') || (ch == 'd') ||
              (ch == 'D') || (ch == 'y') || (ch == 'Y') || (ch == 's') || (ch == 'S')) {
            // '[', m, d, y and s (in either case) mark a date format; h alone does not, though an
            // AM/PM or A/P label does.
            dateFill = true;
          } else if ((ch == 'a') || (ch == 'A')) {
            // Looks ahead for A/P or AM/PM; when found, the scan jumps past the label so its
            // letters are not read as month or minute codes.
            int next = i + 1;
            if (next < numChars - 1) {
              char ch2 = ArchiveCodec.charAt2(formatText, next);
              if (ch2 == '/') {
                next++;
                ch2 = ArchiveCodec.charAt2(formatText, next);
                if ((ch2 == 'p') || (ch2 == 'P')) {
                  dateFill = true;
                  i = next;
                }
              } else if (((ch2 == 'm') || (ch2 == 'M')) && (next < numChars - 3)) {
                // The am/pm form needs at least four more characters, which the numChars - 3 test
                // ensures before reading them.
                next++;
                if (ArchiveCodec.charAt2(formatText, next) == '/') {
                  next++;
                  ch2 = ArchiveCodec.charAt2(formatText, next);
                  if ((ch2 == 'p') || (ch2 == 'P')) {
                    next++;
                    ch2 = ArchiveCodec.charAt2(formatText, next);
                    if ((ch2 == 'm') || (ch2 == 'M')) {
                      dateFill = true;
                      i = next;
                    }
                  }
                }
              }
            }
          } else if (ch == 'E') {
            // An exponent needs a digit placeholder earlier in the format and a '+' or '-' right
            // after the E; "0.0E+0" passes, "E+0" and "0E0" set an invalid value.
            if ((numericFill == false) || (i + 1 >= numChars) ||
                ((ArchiveCodec.charAt2(formatText, i + 1) != '+') &&
                 (ArchiveCodec.charAt2(formatText, i + 1) != '-'))) {
              if (errorState != null) {
                errorState.setInvalidValue();
              }
            }
          } else if ((ch == '/') && (dateFill == false)) {
            // A slash seen before any date code is a fraction bar and is checked only when
            // errorState is given; a second fraction bar is invalid.
            if (errorState != null) {
              if (slashSeen == true) {
                errorState.setInvalidValue();
              }
              // Walks back for a placeholder or zero to serve as numerator; finding none before
              // the start is invalid.
              int j = i;
              while ((--j >= 0) &&
                  ((ArchiveCodec.charAt2(formatText, j) != '?') &&
                   (ArchiveCodec.charAt2(formatText, j) != '#') &&
                   (ArchiveCodec.charAt2(formatText, j) != '0'))) {
              }
              if (j < 0) {
                errorState.setInvalidValue();
              }
              // Walks forward to the first placeholder or digit of the denominator; running off
              // the end is invalid.
              j = i;
              do {
                j++;
              } while ((j < numChars) &&
                  ((ArchiveCodec.charAt2(formatText, j) != '?') &&
                   (ArchiveCodec.charAt2(formatText, j) != '#') &&
                   !Character.isDigit(ArchiveCodec.charAt2(formatText, j))));
              if (j >= numChars) {
                errorState.setInvalidValue();
              } else if (j < numChars - 1) {
                // A fixed non-zero digit followed by '?' or '#' mixes a fixed denominator with
                // placeholders and is rejected; otherwise a non-zero digit one step further on is
                // rejected, so "#/100" passes and "#/125" does not.
                boolean checkNext = true;
                if (Character.isDigit(ArchiveCodec.charAt2(formatText, j)) &&
                    (ArchiveCodec.charAt2(formatText, j) != '0')) {
                  j++;
                  if ((ArchiveCodec.charAt2(formatText, j) == '?') ||
                      (ArchiveCodec.charAt2(formatText, j) == '#')) {
                    errorState.setInvalidValue();
                    checkNext = false;
                  }
                }
                if (checkNext == true) {
                  j++;
                  if (Character.isDigit(ArchiveCodec.charAt2(formatText, j)) &&
                      (ArchiveCodec.charAt2(formatText, j) != '0')) {
                    errorState.setInvalidValue();
                  }
                }
              }
            }
            // Set even without errorState, so the duplicate-slash check would see it on a later
            // slash.
            slashSeen = true;
          }
        }
      }
      // The padding arrays hold one entry per underscore and per '?' because each can emit a space
      // that column sizing must know about; they stay null when neither occurs.
      if (sizes != null) {
        if ((unbrokenWildcardCtr != 0) || (numQuestionMarks != 0)) {
          // Entries are filled in output order through the shared index j in the numeric pass or
          // colTmp in the date pass.
          positions = new int[unbrokenWildcardCtr + numQuestionMarks];
          chars = new char[unbrokenWildcardCtr + numQuestionMarks];
        }
      }
    } else {
      error = true;
    }
    // A format with both digit placeholders and date codes cannot be rendered and is rejected.
    if (((numericFill == true) && (dateFill == true)) && (errorState != null)) {
      error = true;
      errorState.setInvalidValue();
    } else if ((errorState != null) && errorState.hasError()) {
      error = true;
    }
    if (error == false) {
      FormatBuffer sb = new FormatBuffer();
      // Formats with neither placeholders nor date codes also go through the numeric path, which
      // then writes their literals.
      if ((numericFill == true)  || ((numericFill == false) && (dateFill == false))) {
        ByteBuf intDigitCount = new ByteBuf(0);
        int fracDigitCount = 0;
        ByteBuf expDigitCount = new ByteBuf(0);
        // Grouping is decided once for the whole format; fraction numerators and denominators
        // switch it off for their own digits below.
        boolean renderGrouping = hasCommaGrouping(formatText, decMark, groupingMark);
        boolean deferSign = false;
        int percentScaleCount = 0;
        boolean improperFraction = true;
        int numeratorStart = -1;
        int denoStartPos = -1;
        int fracStart = -1;
        int fracEnd = -1;
        int numeratorDigits = 0;
        TextBuilder wholeText = null;
        TextBuilder numeratorText = null;
        TextBuilder denominatorText = null;
        int nextFixedPartOfDenom = -1;
        ByteBuf leftPart = new ByteBuf(0);
        ByteBuf fractionNumerator = new ByteBuf(0);
        ByteBuf fracDenominator = new ByteBuf(0);
        boolean hasNegative = false;
        // The sign is handled separately from the digits; hasNegative decides later whether a '-'
        // is written, and every step below works on the magnitude.
        if (value < 0) {
          value = -value;
          hasNegative = true;
        }
        boolean afterDecimal = false;
        boolean inExponent = false;
        boolean pendingFullFraction = false;
        // Second pass: count placeholders for the integer, fraction and exponent parts and locate
        // fraction parts, again skipping escapes and quoted literals.
        for (i = 0; i < numChars; i++) {
          ch = ArchiveCodec.charAt2(formatText, i);
          // Unlike the first pass, a trailing escape character is not skipped and falls through to
          // the else branch.
          if ((((ch == '\\') || (ch == '*')) || (ch == '_')) && (i != numChars - 1)) {
            i++;
          } else if (ch == '"') {
            // Moves to the closing quote; i - 1 is then the last character inside the quotes.
            do {
              i++;
            } while ((ArchiveCodec.charAt2(formatText, i) != '"') && (i < numChars));
            // a quoted right-to-left mark holds the minus sign back until the first digit
            if (ArchiveCodec.charAt2(formatText, i - 1) == '\u200f') {
              deferSign = true;
            }
          } else {
            // After a fraction bar, digits in the format form a fixed denominator: in "# ?/16" the
            // value 16 is read and denoStartPos points at the '1'.
            if (pendingFullFraction == true) {
              if (Character.isDigit(ch)) {
                // a fixed denominator written as digits
                int p = i;
                while ((++p) < numChars) {
                  ch = ArchiveCodec.charAt2(formatText, p);
                  if (Character.isDigit(ch) == false) {
                    break;
                  }
                }
                // The digit run runs from i to p - 1, so its length is p - i.
                MutableString substring = ArchiveCodec.substring(formatText, i, (p - 1) - i + 1);
                nextFixedPartOfDenom = substring.toInt();
                if (substring != null) {
                  substring.release();
                }
                denoStartPos = i;
                // Moves i to the last digit of the run so the loop continues after it.
                i = p - 1;
              }
            }
            if ((((ch == '?') || (ch == '#')) || (ch == '0'))) {
              // Placeholders after the fraction bar belong to the denominator and are not added to
              // any count here.
              if ((afterDecimal == false) && (inExponent == false) && (pendingFullFraction == false)) {
                intDigitCount.setValue(intDigitCount.getValue() + 1);
              } else if ((afterDecimal == true) && (inExponent == false)) {
                fracDigitCount++;
              } else if ((afterDecimal == false) && (inExponent == true)) {
                expDigitCount.setValue(expDigitCount.getValue() + 1);
              }
              // For a placeholder denominator, fracEnd counts its placeholders: "?/???" gives 3,
              // which findFraction turns into denominators below 10^3.
              if ((pendingFullFraction == true) && (nextFixedPartOfDenom == -1) && (fracEnd == -1)) {
                fracEnd = 1;
                int cursor = i;
                while (((ch == '?') || (ch == '#') || (ch == '0')) && (cursor < numChars - 1)) {
                  cursor++;
                  ch = ArchiveCodec.charAt2(formatText, cursor);
                  if ((ch == '?') || (ch == '#') || (ch == '0')) {
                    fracEnd++;
                  }
                }
                // Marks where the denominator text will be written in the output pass.
                denoStartPos = i;
              }
            } else if (ch == decMark) {
              // Placeholders after the decimal mark count as fraction digits until an E starts the
              // exponent.
              afterDecimal = true;
            } else if (ch == 'E') {
              // afterDecimal is reset so exponent placeholders go to expDigitCount rather than the
              // fraction count.
              inExponent = true;
              afterDecimal = false;
            } else if (ch == '%') {
              // Each '%' multiplies the value by 100 before digits are written; two percent signs
              // scale by 10000.
              percentScaleCount++;
            } else if ((ch == '/') && (i > 0)) {
              // look back for the numerator and for a whole number part before it
              int index = i;
              // The first step gathers the numerator placeholders right before the bar and records
              // fracStart; later steps skip literals until either the start of the format or
              // another placeholder is found.
              while (true) {
                int prev = index - 1;
                if (index <= 0) {
                  pendingFullFraction = true;
                  break;
                }
                char ch2 = ArchiveCodec.charAt2(formatText, prev);
                if (fracStart == -1) {
                  while (((ch2 == '?') || (ch2 == '#') || (ch2 == '0')) && (prev > 0)) {
                    numeratorDigits++;
                    prev--;
                    ch2 = ArchiveCodec.charAt2(formatText, prev);
                  }
                  index = prev;
                  fracStart = prev + 1;
                } else if ((ch2 != '?') && (ch2 != '#') && (ch2 != '0')) {
                  // Literal characters between the whole part and the numerator, such as the space
                  // in "# ?/?", are passed over.
                  index = prev;
                } else {
                  // A placeholder before the numerator means a mixed fraction: the whole part
                  // takes the integer placeholders, and the numerator's placeholders are removed
                  // from that count. "# ?/?" ends here, while "?/?" reaches the start and stays an
                  // improper fraction.
                  improperFraction = false;
                  intDigitCount.setValue(intDigitCount.getValue() - numeratorDigits);
                  pendingFullFraction = true;
                  numeratorStart = fracStart;
                  break;
                }
              }
            }
          }
        }
        boolean hasFraction;
        // Splits the value into whole part and remainder: a placeholder denominator uses
        // findFraction, a fixed one findNumerator. Both may carry a rounded-up remainder into
        // leftPart.
        if (pendingFullFraction == true) {
          // The cast truncates to int, so whole parts beyond the int range saturate.
          leftPart.setValue((int) MathUtil.floor(value));
          double remainder = MathUtil.modulo(value, 1.0);
          if (nextFixedPartOfDenom == -1) {
            hasFraction = findFraction(remainder, fracEnd, leftPart, fractionNumerator, fracDenominator);
          } else {
            hasFraction = findNumerator(remainder, nextFixedPartOfDenom, leftPart, fractionNumerator);
          }
          // An improper fraction folds the whole part into the numerator: 2.5 with "?/?" gives 2
          // and 1/2, then 2 * 2 + 1 = 5, written as 5/2 through wholeText.
          if (improperFraction == true) {
            leftPart.setValue(leftPart.getValue() * fracDenominator.getValue());
            leftPart.setValue(leftPart.getValue() + fractionNumerator.getValue());
            wholeText = ArchiveCodec.makeKey(ArchiveCodec.fromRange(leftPart.getValue(), 0));
            denominatorText = ArchiveCodec.makeKey(ArchiveCodec.fromRange(fracDenominator.getValue(), 0));
          } else {
            // A mixed fraction keeps the whole part separate and has numerator and denominator
            // texts only when a non-zero fraction was found.
            wholeText = ArchiveCodec.makeKey(ArchiveCodec.fromRange(leftPart.getValue(), 0));
            if (hasFraction == true) {
              numeratorText = ArchiveCodec.makeKey(ArchiveCodec.fromRange(fractionNumerator.getValue(), 0));
              denominatorText = ArchiveCodec.makeKey(ArchiveCodec.fromRange(fracDenominator.getValue(), 0));
            }
          }
        } else {
          // Non-fraction formats count as having a fraction so that a literal '/' in them is
          // written as '/'.
          hasFraction = true;
        }
        // Percent scaling runs after the fraction split, so it affects digit and exponent output
        // but not the parts already computed for a fraction.
        while (percentScaleCount > 0) {
          percentScaleCount--;
          value *= 100.0;
        }
        boolean useNegSign;
        TextBuilder exponentText;
        // Scientific notation: the exponent is chosen so the mantissa fills the integer
        // placeholders. 12345 with "0.00E+00" gives places 4 and mantissa 1.2345; with "00.0E+0"
        // places becomes 3 and the mantissa 12.345.
        if (inExponent == true) {
          int places = decimalExponent(value);
          int integralPartValue = intDigitCount.getValue();
          // When there are at least as many integer placeholders as the exponent, places stays as
          // computed; 5 with "0.0E+0" keeps places 0.
          if (integralPartValue > 0) {
            if (integralPartValue < places) {
              integralPartValue--;
              places -= integralPartValue;
            }
          } else {
            // Without integer placeholders the mantissa is pushed below 1: 12345 becomes 0.12345
            // with places 5.
            places++;
          }
          // Divides by 10^places, so a negative places multiplies: 0.05 with places -2 becomes 5.
          value /= MathUtil.pow(10.0, places);
          // A negative exponent is written as its absolute value, and the '-' is added separately
          // when the character after E is written.
          if (places < 0) {
            useNegSign = true;
            places = -places;
          } else {
            useNegSign = false;
          }
          exponentText = ArchiveCodec.makeKey(ArchiveCodec.fromRange(places, 0));
        } else {
          useNegSign = false;
          exponentText = null;
        }
        ByteBuf decPartCtr = new ByteBuf(0);
        int intLength = 0;
        int expLen = 0;
        int fractionLength;
        TextBuilder doubleRep;
        // For plain numbers the digits come from a fixed-point text with as many decimals as
        // fraction placeholders; intLength counts the characters before the locale decimal
        // separator.
        if (pendingFullFraction == false) {
          doubleRep = ArchiveCodec.newStringBuilder();
          // appendFixedNumber does the rounding to fracDigitCount decimals, so 1.256 with two
          // decimals is written from whatever text it produces, typically "1.26".
          ArchiveCodec.appendFixedNumber(doubleRep, value, fracDigitCount);
          fractionLength = ArchiveCodec.lengthOf2((MutableString) doubleRep);
          // Compares against ArchiveCodec.decimalSeparator, not decMark, because the number text
          // uses the locale separator.
          while ((intLength < fractionLength) &&
              ArchiveCodec.charAt2((MutableString) doubleRep, intLength) != ArchiveCodec.decimalSeparator) {
            intLength++;
          }
        } else {
          // For fractions the digit source starts as the whole-part text and is swapped for the
          // numerator and denominator texts as those positions are reached.
          intLength = ArchiveCodec.lengthOf2((MutableString) wholeText);
          fractionLength = intLength;
          doubleRep = null;
        }
        // Counts trailing zeros of the fixed-point text so '#' fraction placeholders can drop
        // them: 1.50 with "0.0#" writes "1.5", while "0.00" still writes "1.50" through its '0'
        // placeholder.
        if (fracDigitCount != 0) {
          int idx = fractionLength - 1;
          while (ArchiveCodec.charAt2((MutableString) doubleRep, idx) == '0') {
            idx--;
            expLen++;
          }
        }
        BoolHolder onesPlaceFilled = new BoolHolder(false);
        boolean placeholderZero = false;
        boolean inExponentPart = false;
        // The minus is written up front unless keepMinus is off or a quoted right-to-left mark
        // asked for it to be deferred.
        if ((hasNegative == true) && keepMinus && (deferSign == false)) {
          sb.append('-');
        }
        int j = 0;
        boolean inDecimalPart = false;
        // Output pass: literals are copied and placeholders are replaced by digits, spaces or
        // zeros, with the digit source changing at the fraction positions.
        for (i = 0; i < numChars; i++) {
          // At the start of the format the whole part is current; at numeratorStart and
          // denoStartPos the counters are reset so appendDigit restarts for each part.
          if (pendingFullFraction == true) {
            if (i == 0) {
              value = leftPart.getValue();
              doubleRep = wholeText;
            } else if ((i == numeratorStart) && (improperFraction == false)) {
              // Without a fraction the numerator keeps the whole-part counters but its value is 0,
              // so its placeholders print blanks.
              if (hasFraction == true) {
                onesPlaceFilled.setValue(false);
                intDigitCount.setValue(numeratorDigits);
                decPartCtr.setValue(0);
                intLength = ArchiveCodec.lengthOf((MutableString) numeratorText);
                renderGrouping = false;
                doubleRep = numeratorText;
              }
              value = fractionNumerator.getValue();
            } else if ((i == denoStartPos) && ((hasFraction == true) || (improperFraction == true))) {
              // The denominator uses fracEnd as its placeholder count; with a fixed denominator
              // that remains -1.
              onesPlaceFilled.setValue(false);
              intDigitCount.setValue(fracEnd);
              decPartCtr.setValue(0);
              intLength = ArchiveCodec.lengthOf((MutableString) denominatorText);
              value = fracDenominator.getValue();
              renderGrouping = false;
              doubleRep = denominatorText;
            }
          }
          ch = ArchiveCodec.charAt2(formatText, i);
          // An escaped character is written as is, preceded by a deferred minus once a digit
          // placeholder has been written.
          if (ch ==  '\\') {
            deferSign = flushMinus(sb, hasNegative && keepMinus && placeholderZero, deferSign);
            i++;
            sb.append(ArchiveCodec.charAt2(formatText, i));
          } else if (ch == '_') {
            // An underscore writes one space whose position and intended character are recorded
            // for column sizing.
            deferSign = flushMinus(sb, hasNegative && keepMinus && placeholderZero, deferSign);
            i++;
            if (sizes != null) {
              positions[j] = sb.length();
              chars[j++] = ArchiveCodec.charAt2(formatText, i);
            }
            sb.append(' ');
          } else if (ch == '*') {
            // An asterisk writes nothing itself; with sizes given, it reports its position and
            // fill character. A trailing asterisk is an invalid value.
            deferSign = flushMinus(sb, hasNegative && keepMinus && placeholderZero, deferSign);
            i++;
            if ((i < numChars) && (sizes != null)) {
              sizes.addPosition(sb.length());
              sizes.addChar(ArchiveCodec.charAt2(formatText, i));
            } else if ((errorState != null) && (i >= numChars)) {
              errorState.setInvalidValue();
            }
          } else if (ch == '"') {
            // Quoted text is copied without its quotes; a deferred minus is not flushed here.
            while (++i < numChars) {
              char ch2 = ArchiveCodec.charAt2(formatText, i);
              if (ch2 != '"') {
                sb.append(ch2);
              } else {
                break;
              }
            }
          } else {
            boolean skipLiteral;
            // skipLiteral decides whether a non-placeholder character is written; placeholders are
            // always handled by the digit branches below.
            if ((ch != '?') && (ch != '#') && (ch != '0')) {
              // Only the first decimal mark switches to the fraction part.
              if ((ch == decMark) && (inDecimalPart == false)) {
                // decPartCtr indexes into the number text; it is advanced past the separator, and
                // also past the leading "0" of "0.25" when no integer placeholder consumed it.
                // ".00" with 0.25 thus reads "25" and writes ".25".
                if (((placeholderZero == false) || (value == 0.0)) && (value < 1.0) &&
                    (fracDigitCount != 0)) {
                  decPartCtr.setValue(decPartCtr.getValue() + 1);
                }
                if (inExponentPart == false) {
                  decPartCtr.setValue(decPartCtr.getValue() + 1);
                }
                inDecimalPart = true;
                skipLiteral = false;
              } else if (ch == 'E') {
                // The exponent restarts digit counting against the exponent text.
                onesPlaceFilled.setValue(false);
                decPartCtr.setValue(0);
                inExponentPart = true;
                inDecimalPart = false;
                skipLiteral = false;
              } else if ((i > 1) && (ArchiveCodec.charAt2(formatText, i - 1) == 'E') &&
                  ((ch == '-') || ((ch == '+') && (useNegSign == true)))) {
                // The sign after E is never written literally: '-' is dropped, and '+' is dropped
                // when the exponent is negative because the '-' below replaces it.
                skipLiteral = true;
              } else if ((renderGrouping == true) && (ch == groupingMark) &&
                  (onesPlaceFilled.getValue() == true)) {
                // Grouping marks in the format are skipped once digits are flowing, because
                // appendDigit inserts separators itself.
                skipLiteral = true;
              } else {
                skipLiteral = false;
              }
            } else {
              placeholderZero = true;
              skipLiteral = true;
            }
            // Writes the exponent's minus right after the E, in place of the sign character
            // skipped above.
            if ((i > 1) && (ArchiveCodec.charAt2(formatText, i - 1) == 'E') && (useNegSign == true)) {
              sb.append('-');
            }
            // The locale decimal separator is written even when the format used a fixed '.' for
            // sizing.
            if ((ch != '?') && (ch != '#') && (ch != '0')) {
              if (ch == decMark) {
                sb.append(ArchiveCodec.decimalSeparator);
              } else if (ch == '/') {
                // A mixed fraction without a fractional part writes a space in place of the bar so
                // the column keeps its width.
                sb.append(((hasFraction == false) && (improperFraction == false)) ? ' ' : '/');
              } else if ((pendingFullFraction == true) && (nextFixedPartOfDenom != -1) &&
                  (improperFraction == false) && (hasFraction == false) && (i >= denoStartPos) &&
                  Character.isDigit(ch)) {
                // Digits of a fixed denominator likewise become spaces when there is no fraction.
                sb.append(' ');
              } else if (skipLiteral == false) {
                // Any other literal is written, preceded by a deferred minus when one is due.
                deferSign = flushMinus(sb, hasNegative && keepMinus && placeholderZero, deferSign);
                sb.append(ch);
              }
            } else if ((inDecimalPart == false) && (inExponentPart == false)) {
              // A zero value writes placeholders as padding: '?' a space, '0' a zero, and '#'
              // nothing, except in a fraction's whole part where it writes '0'.
              if ((intDigitCount.getValue() <= intLength) && (value == 0.0)) {
                if (value == 0.0) {
                  if (ch == '?') {
                    sb.append(' ');
                    if (sizes != null) {
                      positions[j] = sb.length() - 1;
                      chars[j++] = '0';
                      replacedWildcardCtr++;
                    }
                  } else if (ch == '0') {
                    sb.append('0');
                  } else if ((pendingFullFraction == true) &&
                      (((i < numeratorStart) && (improperFraction == false) && (hasFraction == false)) ||
                       ((i < denoStartPos) && (improperFraction == true)))) {
                    sb.append('0');
                  }
                }
              } else if (appendDigit(sb, onesPlaceFilled, intDigitCount, decPartCtr, doubleRep,
                  intLength, ch, value, renderGrouping) &&
                  (sizes != null)) {
                positions[j] = sb.length() - 1;
                chars[j++] = '0';
                replacedWildcardCtr++;
              }
            } else if ((inDecimalPart == true) && (inExponentPart == false)) {
              // Copies fraction digits from the number text until only trailing zeros remain;
              // beyond that '?' pads with a space, '0' writes '0' and '#' writes nothing.
              if (decPartCtr.getValue() < fractionLength - expLen) {
                sb.append(ArchiveCodec.charAt2((MutableString) doubleRep, decPartCtr.getValue()));
                decPartCtr.setValue(decPartCtr.getValue() + 1);
              } else if (ch == '?') {
                sb.append(' ');
                if (sizes != null) {
                  positions[j] = sb.length() - 1;
                  chars[j++] = '0';
                  replacedWildcardCtr++;
                }
              } else if (ch == '0') {
                sb.append('0');
              }
            } else if ((inDecimalPart == false) && (inExponentPart == true)) {
              // The exponent digits go through appendDigit with value 1.0, so leading placeholders
              // show zeros instead of being suppressed as for a value below one.
              if (appendDigit(sb, onesPlaceFilled, expDigitCount, decPartCtr, exponentText,
                  ArchiveCodec.lengthOf2((MutableString) exponentText), ch, 1.0, false) &&
                  (sizes != null)) {
                positions[j] = sb.length() - 1;
                chars[j++] = '0';
                replacedWildcardCtr++;
              }
            } else if ((inDecimalPart == true) && (inExponentPart == true)) {
              // A decimal part inside the exponent has no digits to show, so its placeholders only
              // pad.
              if (ch == '?') {
                sb.append(' ');
                if (sizes != null) {
                  positions[j] = sb.length() - 1;
                  chars[j++] = '0';
                  replacedWildcardCtr++;
                }
              } else if (ch == '0') {
                sb.append('0');
              }
            }
          }
        }
        // Copies the buffer into the output text; the temporary texts are released according to
        // which path created them.
        ArchiveCodec.writeValue(output, sb.toText(false));
        // In the fraction path doubleRep points at one of the three fraction texts, so those are
        // released by name instead.
        if (pendingFullFraction == false) {
          if (doubleRep != null) {
            doubleRep.release();
          }
        } else {
          if (wholeText != null) {
            wholeText.release();
          }
          if (numeratorText != null) {
            numeratorText.release();
          }
          if (denominatorText != null) {
            denominatorText.release();
          }
        }
        if (exponentText != null) {
          exponentText.release();
        }
      } else if (dateFill == true) {
        // Date output converts the serial value into a date first; a failed conversion produces
        // empty text and, with sizes, a '#' fill marker.
        DateTimeValue date = ArchiveCodec.toDate(value, use1904Dates);
        if (date != null) {
          boolean bracketOn = false;
          int bracketCount = 0;
          boolean isAmPmLabel = false;
          boolean isAorPLabel = false;
          ByteBuf year = new ByteBuf(0);
          ByteBuf month = new ByteBuf(0);
          ByteBuf day = new ByteBuf(0);
          ByteBuf hour = new ByteBuf(0);
          ByteBuf minute = new ByteBuf(0);
          ByteBuf second = new ByteBuf(0);
          // Splits the date into calendar and clock parts once; every date code below reads these
          // values.
          ArchiveCodec.readDateParts(date, year, month, day, hour, minute, second, true);
          // The serial number drives the bracketed elapsed codes and fractional seconds.
          double fraction = ArchiveCodec.toSerialNumber(date, use1904Dates);
          // The weekday index is passed to appendDay, which uses it to choose the day name.
          int length = ArchiveCodec.weekdayOf(date, true);
          boolean inFraction = false;
          // hour12 holds the 24-hour value unless an AM/PM label is present.
          int hour12 = hour.getValue();
          // Only these four spellings switch to 12-hour display; a label with mixed case, such as
          // "Am/Pm", keeps 24-hour hours.
          if ((ArchiveCodec.indexOfText(formatText, new MutableString(
              "AM/PM")) != -1) || (ArchiveCodec.indexOfText(formatText,
              new MutableString("A/P")) != -1) ||
              (ArchiveCodec.indexOfText(formatText, new MutableString("am/pm")) != -1) ||
              (ArchiveCodec.indexOfText(formatText, new MutableString("a/p")) != -1)) {
            // Maps 0 to 12 and 13 to 1, so midnight and noon both show 12.
            hour12 %= 12;
            if (hour12 == 0) {
              hour12 = 12;
            }
          }
          int colTmp = 0;
          // Walks the format once, consuming each run of a repeated code letter together so its
          // length picks the form.
          for (i = 0; i < numChars; i++) {
            ch = ArchiveCodec.charAt2(formatText, i);
            // The escape, padding, fill and quote handling mirrors the numeric pass.
            if (ch == '\\') {
              i++;
              sb.append(ArchiveCodec.charAt2(formatText, i));
            } else if (ch == '_') {
              i++;
              if (sizes != null) {
                positions[colTmp] = sb.length();
                chars[colTmp++] = ArchiveCodec.charAt2(formatText, i);
              }
              sb.append(' ');
            } else if (ch == '*') {
              i++;
              if ((i < numChars) && (sizes != null)) {
                sizes.addPosition(sb.length());
                sizes.addChar(ArchiveCodec.charAt2(formatText, i));
              }
            } else if (ch == '"') {
              while (++i < numChars) {
                char ch2 = ArchiveCodec.charAt2(formatText, i);
                if (ch2 != '"') {
                  sb.append(ch2);
                } else {
                  break;
                }
              }
            } else {
              boolean printChar = false;
              if (ch == '[') {
                // Inside brackets, the h, m and s codes show elapsed totals; ']' ends that mode.
                bracketOn = true;
                bracketCount++;
                if (errorState != null) {
                  // only one bracket, followed by an hour, minute or second code
                  if ((bracketCount > 1) || (i > numChars - 3)) {
                    errorState.setInvalidValue();
                  } else if (i + 1 < numChars) {
                    char ch2 = ArchiveCodec.charAt2(formatText, i + 1);
                    if ((ch2 != 'H') && (ch2 != 'h') && (ch2 != 'M') && (ch2 != 'm') &&
                        (ch2 != 's') && (ch2 != 'S')) {
                      errorState.setInvalidValue();
                    }
                  }
                }
                printChar = true;
              } else if ((ch == 'y') || (ch == 'Y')) {
                // The run length picks the year form through appendYear: one or two letters give
                // the last two digits, three or more the full year.
                int nReps = 1;
                while (i + 1 < numChars) {
                  ch = ArchiveCodec.charAt2(formatText, i + 1);
                  if ((ch != 'y') && (ch != 'Y')) {
                    break;
                  }
                  i++;
                  nReps++;
                }
                appendYear(sb, year.getValue(), nReps);
                printChar = true;
              } else if ((ch == 'm') || (ch == 'M')) {
                int nReps = 1;
                while (i + 1 < numChars) {
                  ch = ArchiveCodec.charAt2(formatText, i + 1);
                  if ((ch != 'm') && (ch != 'M')) {
                    break;
                  }
                  i++;
                  nReps++;
                }
                // The minute value is passed as well because appendMonth decides whether an m run
                // means month or minutes.
                appendMonth(sb, month.getValue(), minute.getValue(), nReps, formatText, i, numChars,
                    bracketOn, fraction, errorState);
                printChar = true;
              } else if ((ch == 'd') || (ch == 'D')) {
                int nReps = 1;
                while (i + 1 < numChars) {
                  ch = ArchiveCodec.charAt2(formatText, i + 1);
                  if ((ch != 'd') && (ch != 'D')) {
                    break;
                  }
                  i++;
                  nReps++;
                }
                appendDay(sb, day.getValue(), length, nReps);
                printChar = true;
              } else if ((ch == 'h') || (ch == 'H')) {
                int nReps = 1;
                while (i + 1 < numChars) {
                  ch = ArchiveCodec.charAt2(formatText, i + 1);
                  if ((ch != 'h') && (ch != 'H')) {
                    break;
                  }
                  i++;
                  nReps++;
                }
                // The run of h letters goes through appendHours with mask 0; i + 1 is the position
                // that must hold ']' in bracketed mode.
                appendHours(sb, hour12, 0, fraction, bracketOn,
                    nReps, i + 1, formatText, numChars, errorState);
                printChar = true;
              } else if ((ch == 's') || (ch == 'S')) {
                int nReps = 1;
                while (i + 1 < numChars) {
                  ch = ArchiveCodec.charAt2(formatText, i + 1);
                  if ((ch != 's') && (ch != 'S')) {
                    break;
                  }
                  i++;
                  nReps++;
                }
                // Seconds use mask 3, which in bracketed mode multiplies the elapsed hours by 60
                // twice.
                appendHours(sb, second.getValue(), 3, fraction, bracketOn,
                    nReps, i + 1, formatText, numChars, errorState);
                printChar = true;
              } else if ((ch == 'a') || (ch == 'A')) {
                char ch2;
                char ch3;
                char ch4;
                char ch5;
                // Needs four characters after the 'a' to test for the full AM/PM label.
                if (i + 4 < numChars) {
                  ch2 = ArchiveCodec.charAt2(formatText, i + 1);
                  ch3 = ArchiveCodec.charAt2(formatText, i + 2);
                  ch4 = ArchiveCodec.charAt2(formatText, i + 3);
                  ch5 = ArchiveCodec.charAt2(formatText, i + 4);
                  if (((ch2 == 'm') || (ch2 == 'M')) && (ch3 == '/') &&
                      ((ch4 == 'p') || (ch4 == 'P')) && ((ch5 == 'm') || (ch5 == 'M'))) {
                    printChar = true;
                    isAmPmLabel = true;
                  }
                }
                // The short A/P form is tested only when the full label did not match.
                if ((i + 2 < numChars) && (isAmPmLabel == false)) {
                  ch2 = ArchiveCodec.charAt2(formatText, i + 1);
                  ch3 = ArchiveCodec.charAt2(formatText, i + 2);
                  if ((ch2 == '/') && ((ch3 == 'p') || (ch3 == 'P'))) {
                    printChar = true;
                    isAorPLabel = true;
                  }
                }
              } else if ((ch == ']') && (bracketOn == true)) {
                // The closing bracket is consumed silently when it closes an open bracket; any
                // other ']' is written as a literal.
                printChar = true;
                bracketOn = false;
              }
              // After the decimal mark, a run of zeros writes that many digits of the fraction of
              // a second: "ss.00" with 12.75 seconds writes "12.75".
              if (inFraction == true) {
                if (ch == '0') {
                  int nReps = 1;
                  while (i + 1 < numChars) {
                    ch = ArchiveCodec.charAt2(formatText, i + 1);
                    if (ch != '0') {
                      break;
                    }
                    i++;
                    nReps++;
                  }
                  appendTime(sb, fraction, nReps);
                  printChar = true;
                } else {
                  inFraction = false;
                }
              }
              // Set after the check above, so the run of zeros is handled on the following
              // characters; the mark itself is written as a literal.
              if (ch == decMark) {
                inFraction = true;
              }
              // Characters that were not recognised as codes are written literally, including the
              // decimal mark.
              if (printChar == false) {
                sb.append(ch);
              }
              // The AM/PM text comes from the 24-hour value; the full label is written in
              // capitals, the single-letter form follows the case of the 'a' written in the
              // format.
              if ((isAmPmLabel == true) || (isAorPLabel == true)) {
                MutableString timeAPLabel = null;
                if (isMorning(hour.getValue())) {
                  if (isAmPmLabel == true) {
                    timeAPLabel = new MutableString("AM");
                  } else {
                    timeAPLabel = (ch == 'a') ? new MutableString("a") : 
                      new MutableString("A");
                  }
                } else if (isAmPmLabel == true) {
                    timeAPLabel = new MutableString("PM");
                } else {
                  timeAPLabel = (ch == 'a') ? new MutableString("p") : 
                    new MutableString("P");
                }
                // The label is written in place of the letters, which are then skipped by
                // advancing i past them.
                sb.append(timeAPLabel);
                if (isAmPmLabel == true) {
                  isAmPmLabel = false;
                  i += 4;
                } else {
                  isAorPLabel = false;
                  i += 2;
                }
              } 
            }
          }
          // Copies the rendered date text into the output.
          ArchiveCodec.writeValue(output, sb.toText(false));
        } else if (sizes != null) {
          // Position 0 with '#' tells column sizing that the cell has nothing valid to show.
          sizes.addPosition(0);
          sizes.addChar('#');
        }
        if (date != null) {
          date.release();
        }
      }
      if (sb != null) {
        sb.release();
      }
    }
    // Hands the padding records to the sink; reserve is given the number of underscores plus the
    // '?' spaces actually written.
    if (((unbrokenWildcardCtr != 0) || (replacedWildcardCtr != 0)) && (sizes != null)) {
      sizes.reserve(replacedWildcardCtr + unbrokenWildcardCtr);
      sizes.setPositions(positions);
      sizes.setChars(chars);
    }
    // The output text is returned as is; the caller owns it.
    result = output;
    if (scratch != null) {
      scratch.release();
    }
    return result;
  }

  /**
   * Writes value in general format: non-zero values of magnitude at least 1e11, or of magnitude
   * below 1e-9, go through writeDouble with threshold -5; zero and everything in between go
   * through appendNumber.
   */
  public static MutableString formatGeneral(double value, boolean use1904Dates) {
    final int LOW_THRESHOLD = -5;
    CellHolder numStringEntry = new CellHolder(ArchiveCodec.newStringBuilder());
    if ((value != 0) &&
       ((value <= -1e11) ||
       (value >= 1e11) ||
       ((value > -1e-9) && (value < 1e-9)))) {
      ArchiveCodec.writeDouble(numStringEntry.getCell(), value, LOW_THRESHOLD);
    } else {
      ArchiveCodec.appendNumber(numStringEntry.getCell(), value);
    }
    return (MutableString) numStringEntry.takeCell();
  }

  public static MutableString padNumber(int value, int minWidth, char padChar) {
    TextBuilder buf = ArchiveCodec.newStringBuilder();
    int digitCount = 0;
    int value2 = value;
    // Counts decimal digits by repeated division; zero counts as one digit, and a negative value
    // counts its digits without the sign.
    if (value == 0) {
      digitCount = 1;
    } else {
      while (value2 != 0) {
        value2 /= 10;
        digitCount++;
      }
    }
    // Pads on the left up to minWidth: padNumber(7, 3, '0') gives "007", and a number already
    // wider than minWidth gets no padding.
    if (minWidth > digitCount) {
      for (int i = 0; i < minWidth - digitCount; i++) {
        if (buf == null) {
          buf = new TextBuilder();
        }
        ArchiveCodec.appendChar(buf, padChar);
      }
    }
    // The number's text comes from fromRange with a width of 0, so any sign comes from that call.
    MutableString valueStr = ArchiveCodec.fromRange(value, 0);
    if (buf == null) {
      buf = new TextBuilder();
    }
    ArchiveCodec.appendIfNotNull(buf, valueStr);
    if (valueStr != null) {
      valueStr.release();
    }
    return buf;
  }

  /**
   * Returns a copy of the text with the first currency symbol removed, for example "$1,200"
   * becomes "1,200". The input text is released, so callers must not use it afterwards; only one
   * symbol is removed even if more appear.
   */
  public static MutableString stripCurrencySymbol(MutableString currencyString) {
    TextBuilder result = ArchiveCodec.makeKeyOrNull(currencyString, true); 
    int stringLen = ArchiveCodec.lengthOf2((MutableString) result);
    for (int i = 0; i < stringLen; i++) {
      if (isCurrencySymbol(ArchiveCodec.charAt2((MutableString) result, i))) {
        ArchiveCodec.deleteSpan(result, i, 1);
        break;
      }
    }
    if (currencyString != null) {
      currencyString.release();
    }
    return result;
  }

  /**
   * Returns a copy with the first '%' removed and releases the input, like stripCurrencySymbol;
   * "50%%" keeps one percent sign.
   */
  public static MutableString stripPercentSign(MutableString text) {
    TextBuilder result = ArchiveCodec.makeKeyOrNull(text, true);
    int stringLen = ArchiveCodec.lengthOf2((MutableString) result);
    for (int i = 0; i < stringLen; i++) {
      if (ArchiveCodec.charAt2((MutableString) result, i) == '%') {
        ArchiveCodec.deleteSpan(result, i, 1);
        break;
      }
    }
    if (text != null) {
      text.release();
    }
    return result;
  }

  /**
   * Recognises the dollar, pound, euro, yen and fullwidth yen signs by their code points.
   */
  public static boolean isCurrencySymbol(char ch) {
    return (ch == '$') || (ch == '\u00A3') || (ch == '\u20AC') || (ch == '\u00A5') ||
        (ch == '\uFFE5');
  }

  /**
   * Renders text through a text format: '@' inserts the text, backslash and quotes give literals,
   * '_' writes a space and records a padding entry, and '*' records a fill character without
   * writing anything. sizes is called unconditionally at the end, so callers must pass one.
   */
  public static MutableString substituteText(MutableString text, MutableString formatText, ErrorState errorState,
      ColumnWidthSink sizes) {
    MutableString result;
    TextBuilder output = ArchiveCodec.newStringBuilder();
    int formatTextLen = ArchiveCodec.lengthOf2(formatText);
    int textLen = ArchiveCodec.lengthOf2(text);
    FormatBuffer sb = new FormatBuffer();
    int numUnbrokenWildcards = 0;
    int position = 0;
    int tmp;
    // The underscore count sizes the padding arrays before the output pass fills them.
    for (tmp = 0; tmp < formatTextLen; tmp++) {
      if (ArchiveCodec.charAt2(formatText, tmp) ==  '_') {
        numUnbrokenWildcards++;
      }
    }
    int outputLength = 0;
    int positions[] = null;
    char chars[] = null; 
    // Counts every underscore, including one that follows a backslash or sits inside quotes, so
    // the arrays may be longer than the entries written.
    if (numUnbrokenWildcards != 0) {
      sizes.reserve(numUnbrokenWildcards);
      positions = new int[numUnbrokenWildcards];
      chars = new char[numUnbrokenWildcards];
    }
    // outputLength tracks the output position separately from the buffer so positions can be
    // recorded for padding and fill characters.
    for (int i = 0; i < formatTextLen; i++) {
      // A trailing backslash reads one past the end of the format.
      if (ArchiveCodec.charAt2(formatText, i) == '\\')  {
        sb.append(ArchiveCodec.charAt2(formatText, ++i));
        outputLength++;
      } else if (ArchiveCodec.charAt2(formatText, i) == '"') {
        // An unterminated quote copies everything after it to the end of the format.
        int j = i;
        while ((++j < formatTextLen) && (ArchiveCodec.charAt2(formatText, j) != '"')) {
        }
        MutableString substr = ArchiveCodec.substring(formatText, i + 1, j - i - 1);
        sb.append(substr);
        if (substr != null) {
          substr.release();
        }
        outputLength += (j - (i + 1));
        i = j;
      } else if (ArchiveCodec.charAt2(formatText, i) == '_') {
        // The space takes one output position; the character after the underscore is recorded as
        // its intended width.
        positions[position++] = outputLength++;
        chars[position - 1] = ArchiveCodec.charAt2(formatText, ++i);
        sb.append(' ');
      } else if (ArchiveCodec.charAt2(formatText, i) == '*') {
        // The fill character occupies one position for sizing but is not written into the text.
        sizes.addPosition(outputLength++);
        sizes.addChar(ArchiveCodec.charAt2(formatText, ++i));
      } else if (ArchiveCodec.charAt2(formatText, i) == '@') {
        // Every '@' inserts the whole text again, advancing the position by its length.
        sb.append(text);
        outputLength += textLen;
      } else {
        sb.append(ArchiveCodec.charAt2(formatText, i));
        outputLength++;
      }
    }
    ArchiveCodec.writeValue(output, sb.toText(false));
    if (sb != null) {
      sb.release();
    }
    // Null arrays are passed when the format had no underscores.
    sizes.setPositions(positions);
    sizes.setChars(chars);
    result = output;
    return result;
  }
  
  /**
   * Uses the resolved cell format when one is given; otherwise falls back to
   * FormatSpec.formatNumber with general data type and the fixed arguments shown.
   */
  public static MutableString formatValue(ColumnWidthSink sizes, ResolvedCellFormat prefs, double value) {
    MutableString result;
    result = (prefs != null) ? prefs.formatDouble(sizes, value, false) :
      FormatSpec.formatNumber(sizes, CellType._ct_number, value, null,
          DataType._dt_general, 2, false,
          true, false, Constants.CurrencyType.currency_locale_specific,
          null, false, null,
          null);
    return result;
  }
  
  /**
   * Without a resolved format, the same text object is returned, not a copy.
   */
  public static MutableString formatTextValue(ColumnWidthSink sizes, ResolvedCellFormat prefs, MutableString text) {
    MutableString result;
    result = (prefs != null) ? prefs.formatValue(sizes, text) : text;
    return result;
  }
  
  /**
   * Returns a copy of the function's name, or the name-error text when the id has no definition.
   */
  public static MutableString formatFunctionResult(FunctionId id, boolean quoteSCell) {
    MutableString result;
    FunctionBase def = FunctionBase.forId(id);
    result = (def != null) ?
        ArchiveCodec.copyOrDefault(def.getName(), false,
            Constants.TriState._invalid_bool) : ErrorState.nameError();
    return result;
  }
  
  /**
   * Maps an error code to its display text, such as _wse_div_by_zero to "#DIV/0!". Codes not
   * listed, including _wse_no_error, give null. parseErrorCode does the reverse, but it does not
   * recognise "#ARG!" or "#CIRC!".
   */
  public static MutableString errorCodeText(WseResult errorCode) {
    MutableString result = null;
    switch (errorCode) {
      case _wse_null:
        result = ArchiveCodec.wrapString("#NULL!", false,
            Constants.TriState._invalid_bool);
        break;
      case _wse_div_by_zero:
        result = ArchiveCodec.wrapString("#DIV/0!", false,
            Constants.TriState._invalid_bool);
        break;
      case _wse_invalid_value:
        result = ArchiveCodec.wrapString("#VALUE!", false,
            Constants.TriState._invalid_bool);
        break;
      case _wse_invalid_ref:
        result = ArchiveCodec.wrapString("#REF!", false,
            Constants.TriState._invalid_bool);
        break;
      case _wse_name:
        result = ArchiveCodec.wrapString("#NAME?", false,
            Constants.TriState._invalid_bool);
        break;
      case _wse_invalid_number:
        result = ArchiveCodec.wrapString("#NUM!", false,
            Constants.TriState._invalid_bool);
        break;
      case _wse_n_a:
        result = ArchiveCodec.wrapString("#N/A", false,
            Constants.TriState._invalid_bool);
        break;
      case _wse_getting_data:
        result = ArchiveCodec.wrapString("#GETTING_DATA", false,
            Constants.TriState._invalid_bool);
        break;
      case _wse_invalid_args:
        result = ArchiveCodec.wrapString("#ARG!", false,
            Constants.TriState._invalid_bool);
        break;
      case _wse_circular_reference:
        result = ArchiveCodec.wrapString("#CIRC!", false,
            Constants.TriState._invalid_bool);
        break;
      // Unlisted codes leave result null, so callers must handle a missing text.
      default:
        break;
    }
    return result;
  }
  
  /**
   * Evaluates the node to text; a null node gives null and leaves errorState untouched.
   */
  public static MutableString textValueOf(Expression node, EvalContext evalContext,
      Constants.TriState translateErrors, NodeList nodeContainer, ErrorState errorState) {
    MutableString result = null;
    if (node != null) {
      result = node.evaluate(evalContext, translateErrors, nodeContainer, errorState);
    }
    return result;
  }
  
  /**
   * Returns a new "TRUE" or "FALSE" text for the caller to release.
   */
  public static MutableString booleanText(boolean cond) {
    MutableString result;
    result = (cond) ? ArchiveCodec.wrapString("TRUE", false,
            Constants.TriState._invalid_bool) :
              ArchiveCodec.wrapString("FALSE", false,
                  Constants.TriState._invalid_bool);
    return result;
  }
  
  /**
   * Builds a gradient fill from a model object: type 0 is linear and 1 a path gradient, getSpread
   * supplies the angle, and the left/right/top/bottom values choose the origin.
   */
  public static GradientFill toGradientFill(NumericValue modelObject, SheetModel sheet) {
    GradientFill fill = new GradientFill();
    // Other type values leave the fill's default spread.
    switch (modelObject.getType()) {
      case 0:
        fill.setSpread(GradientType._gs_linear);
        break;
      case 1:
        fill.setSpread(GradientType._gs_path);
        break;
      default:
        break;
    }
    fill.setAngle(modelObject.getSpread());
    // Only the five exact patterns match: all 0.5 centred, left/right 0 or 1 with top/bottom 0 or
    // 1 for the corners; any other mix keeps the fill's default origin.
    if ((modelObject.getLeft() == 0.5) && (modelObject.getRight() == 0.5) && (modelObject.getTop() == 0.5) &&
        (modelObject.getBottom() == 0.5)) {
      fill.setOrigin(GradientPosition._gdt_centered);
    } else if ((modelObject.getLeft() == 0) && (modelObject.getRight() == 0) && (modelObject.getTop() == 0) &&
        (modelObject.getBottom() == 0)) {
      fill.setOrigin(GradientPosition._gdt_upper_left);
    } else if ((modelObject.getLeft() == 1) && (modelObject.getRight() == 1) && (modelObject.getTop() == 0) &&
        (modelObject.getBottom() == 0)) {
      fill.setOrigin(GradientPosition._gdt_upper_right);
    } else if ((modelObject.getLeft() == 0) && (modelObject.getRight() == 0) && (modelObject.getTop() == 1) &&
        (modelObject.getBottom() == 1)) {
      fill.setOrigin(GradientPosition._gdt_lower_left);
    } else if ((modelObject.getLeft() == 1) && (modelObject.getRight() == 1) && (modelObject.getTop() == 1) &&
        (modelObject.getBottom() == 1)) {
      fill.setOrigin(GradientPosition._gdt_lower_right);
    }
    StyleColor stopColor;
    // Each stop colour is paired with the sample at the same index, so getSamples must hold at
    // least as many entries as there are stops.
    int numStops = ArchiveCodec.countItems((ArrayValue) modelObject.getStops());
    for (int i = 0; i < numStops; i++) {
      stopColor = (StyleColor) ArchiveCodec.nodeAt(modelObject.getStops(), i);
      // Colours are resolved through the sheet's change listener before being added.
      fill.addStop(modelObject.getSamples()[i], sheet.changeListener.resolveColor(stopColor,
          true));
    }
    return fill;
  }
  
  /**
   * A null cell counts as empty; otherwise the cell reports its own value type.
   */
  public static CellType typeOfCell(FormulaCell3 cellRef) {
    CellType result;
    result = CellType._ct_empty;
    if (cellRef != null) {
      result = cellRef.getValueType();
    }
    return result;
  }
  
  /**
   * A null node counts as empty; otherwise the type is asked of the node under the given context.
   */
  public static CellType typeOfValue(Expression node, EvalContext context, NodeList nodeStack) {
    CellType result;
    result = CellType._ct_empty;
    if (node != null) {
      result = node.getType(context, nodeStack);
    }
    return result;
  }
  
  /**
   * Returns the value at a linear index: for a range, the cell at that index; for an array, the
   * index is read row by row. Other expressions, and null, come back unchanged.
   */
  public static Expression dereferenceAt(Expression arg, int col, EvalContext context) {
    Expression result;
    result = arg;
    if (result != null) {
      if (result instanceof RangeReference) {
        RangeReference oRef = (RangeReference) result;
        // A missing cell gives null rather than an error value.
        FormulaCell3 cellRef = oRef.cellAtIndex(col, context, null);
        result = (cellRef != null) ? cellRef.getContentNode() : null;
      } else if (result instanceof ArrayOperand) {
        ArrayOperand array = (ArrayOperand) result;
        int width = array.getWidth(context);
        // Row-major mapping: with width 3, index 7 gives row 2 and column 1.
        int row = col / width;
        int col2 = col % width;
        result = array.valueAt(col2, row, context, null);
      }
    }
    return result;
  }
  
  public static Expression dereference(Expression arg, EvalContext context) {
    return deref(arg, context);
  }
  
  /**
   * Reduces a range to its top-left cell's content and an array to its first value; an array
   * without one becomes a #REF! error cell.
   */
  public static Expression deref(Expression result, EvalContext context) {
    if (result != null) {
      if (result instanceof RangeReference) {
        RangeReference oRef = (RangeReference) result;
        // Position (0, 0) is the range's first cell; an absent cell yields null.
        FormulaCell3 cellRef = oRef.getCellEntry(0, 0, context, null);
        result = (cellRef != null) ? cellRef.getContentNode() : null;
      } else if (result instanceof ArrayOperand) {
        ArrayOperand array = (ArrayOperand) result;
        // No ErrorState is passed, so array problems surface only through the null check below.
        result = array.firstValue(context, (ErrorState) null);
        if (result == null) {
          result = new ErrorValueCell(null, WseResult._wse_invalid_ref);
        }
      }
    }
    return result;
  }

  /**
   * Picks the one cell that a formula at the context cell intersects: a single-cell range gives
   * that cell; a one-row range gives the cell in the context's column; a one-column range gives
   * the cell in the context's row. Ranges larger in both directions, ranges with no matching row
   * or column, and non-ranges give null.
   */
  public static FormulaCell3 singleCellOf(Expression node, EvalContext context) {
    FormulaCell3 result = null;
    if ((node != null) && (node instanceof RangeReference)) {
      RangeReference range = (RangeReference) node;
      int height = range.getHeight(context);
      int width = range.getWidth(context);
      // Ranges with more than one row and column give null.
      if ((height == 1) || (width == 1)) {
        ErrorState errorState = new ErrorState();
        // A single cell needs no context, so it is found even when context is null.
        if ((height == 1) && (width == 1)) {
          result = range.cellAtIndex(0, context, errorState);
        } else if ((height == 1) && (context != null)) {
          // pick the cell in the same column as the evaluated cell
          int firstColumn = range.getFirstColumn(context);
          for (int i = 0; i < width; i++) {
            if (firstColumn + i == context.col) {
              result = range.getCellEntry(i, 0, context, errorState);
              break;
            }
          }
        } else if ((width == 1) && (context != null)) {
          // pick the cell in the same row as the evaluated cell
          int firstRow = range.getFirstRow(context);
          for (int i = 0; i < height; i++) {
            if (firstRow + i == context.row) {
              result = range.getCellEntry(0, i, context, errorState);
              break;
            }
          }
        }
        if (errorState != null) {
          errorState.release();
        }
      }
    }
    return result;
  }
  
  /**
   * Writes the fraction of a second held in time, a day-based serial, as numDecimals digits:
   * 45296.75 seconds with 2 decimals gives 75. The digits are truncated, not rounded, so 1 decimal
   * gives 7.
   */
  public static void appendTime(FormatBuffer sb, double time, int numDecimals) {
    // Seconds are time * 86400; subtracting their floor leaves the fraction, which is scaled by
    // 10^numDecimals and padded with leading zeros.
    MutableString decimalSuffix = padNumber((int)(((time * 24 * 60 * 60) -
        MathUtil.floor(24 * time * 60 * 60)) * MathUtil.pow(10, numDecimals)), numDecimals, '0');
    sb.append(decimalSuffix);
    if (decimalSuffix != null) {
      decimalSuffix.release();
    }
  }
  
  /**
   * One or two year letters give the last two digits (value % 100), three or more the full year
   * number.
   */
  public static void appendYear(FormatBuffer sb, int value, int width) {
    MutableString yearStr;
    if (width <= 2) {
      yearStr = ArchiveCodec.fromRange(value % 100, 2);
    } else {
      yearStr = ArchiveCodec.fromRange(value, 0);
    }
    sb.append(yearStr);
    if (yearStr != null) {
      yearStr.release();
    }
  }
  
  /**
   * In bracketed mode writes an elapsed total from the serial remainderHours: days times 24 for
   * hours, times 60 more when mask bit 0 is set (minutes), and times 60 again when bit 1 is set
   * (seconds). A serial of 1.5 gives 36 for [h] and 2160 for [mm]. Otherwise writes the clock
   * value given.
   */
  public static void appendHours(FormatBuffer sb, int hour, int mask,
      double remainderHours, boolean bracketOn, int nReps, int triggerPoint,
      MutableString formatText, int numChars, ErrorState errorState) {
    MutableString hourStr;
    // A bracketed code must be followed directly by ']'; anything else, or the end of the format,
    // is an invalid value.
    if (bracketOn) {
      if (triggerPoint < numChars) {
        if (ArchiveCodec.charAt2(formatText, triggerPoint) != ']') {
          if (errorState != null) {
            errorState.setInvalidValue();
          }
        }
      } else if (errorState != null) {
        errorState.setInvalidValue();
      }
      int newHour = 1;
      if ((mask & 0x02) != 0) {
        newHour = 60;
      }
      int decAdj = 1;
      if ((mask & 0x01) != 0) {
        decAdj = 60;
      }
      // The total is floored, so partial units are dropped, and padded with zeros to the run
      // length.
      double adjustedRemainder = newHour * ((remainderHours * 24) * decAdj);
      double flooredRemainder = MathUtil.floor(adjustedRemainder);
      hourStr = padNumber((int) flooredRemainder, nReps, '0');
    } else {
      // One letter writes the number as is; two or more pass width 2 to fromRange.
      if (nReps == 1) {
        hourStr = ArchiveCodec.fromRange(hour, 0);
      } else {
        hourStr = ArchiveCodec.fromRange(hour, 2);
      }
    }
    sb.append(hourStr);
    if (hourStr != null) {
      hourStr.release();
    }
  }
  
  /**
   * One d writes the day number, two pass width 2 to fromRange, three the short weekday name and
   * four or more the long name, with width as the weekday index.
   */
  public static void appendDay(FormatBuffer sb, int day, int width, int nReps) {
    MutableString dayStr;
    if (nReps == 1) {
      dayStr = ArchiveCodec.fromRange(day, 0);
    } else if (nReps == 2) {
      dayStr = ArchiveCodec.fromRange(day, 2);
    } else if (nReps == 3) {
      dayStr = ArchiveCodec.shortDayName(width);
    } else {
      dayStr = ArchiveCodec.longDayName(width);
    }
    sb.append(dayStr);
    if (dayStr != null) {
      dayStr.release();
    }
  }
  
  /**
   * Decides whether a run of m letters is a month or minutes and writes it accordingly. Inside
   * brackets it is always elapsed minutes; three or more letters outside brackets are always a
   * month.
   */
  public static void appendMonth(FormatBuffer sb, int month, int hour, int nReps,
      MutableString formatText, int i, int numChars, boolean bracketOn, double fraction,
      ErrorState errorState) {
    boolean isMonth = true;
    // Bracketed mode leaves no choice: the run goes to appendHours as elapsed minutes.
    if (bracketOn == true) {
      isMonth = false;
    } else {
      if (nReps < 3) {
        // one or two m's mean minutes when seconds follow or hours come before
        int j;
        boolean charFound = false;
        isMonth = true;
        // Forward scan: the first date or time letter after the run decides; an s makes it minutes
        // ("mm:ss"), any other stops with month.
        for (j = i; (++j < numChars) && (charFound == false);) {
          char ch2 = ArchiveCodec.charAt2(formatText, j);
          if ((ch2 == 's') || (ch2 == 'S')) {
            isMonth = false;
            charFound = true;
          } else if ((ch2 == 'm') || (ch2 == 'M') || (ch2 == 'y') || (ch2 == 'Y') ||
              (ch2 == 'h') || (ch2 == 'H') || (ch2 == 'd') || (ch2 == 'D')) {
            charFound = true;
          }
        }
        // Backward scan from the start of the run: an h before it makes minutes ("h:mm"), an
        // earlier m stops the scan, and a y or d stops it too, after a seconds code has turned it
        // into minutes.
        if ((isMonth == true) && (i > 0)) {
          boolean boxBoundary = false;
          boolean secondsFound = false;
          int prev;
          // j starts at the first letter of the run, since i points at its last.
          j = i - nReps + 1;
          while (true) {
            prev = j - 1;
            if ((j <= 0) || (boxBoundary == true)) {
              break;
            }
            char ch2 = ArchiveCodec.charAt2(formatText, prev);
            if ((ch2 == 'h') || (ch2 == 'H')) {
              isMonth = false;
              boxBoundary = true;
            } else if ((ch2 == 's') || (ch2 == 'S')) {
              secondsFound = true;
            } else if ((ch2 == 'm') || (ch2 == 'M')) {
              boxBoundary = true;
            } else if ((ch2 == 'y') || (ch2 == 'Y') || (ch2 == 'h') || (ch2 == 'H') ||
                (ch2 == 'd') || (ch2 == 'D')) {
              if (secondsFound == true) {
                isMonth = false;
              }
              boxBoundary = true;
            }
            j = prev;
          }
          if ((secondsFound == true) && (prev == 0)) {
            isMonth = false;
          }
        }
      }
    }
    if (isMonth == true) {
      MutableString monthStr;
      if (nReps == 1) {
        monthStr = ArchiveCodec.fromRange(month, 0);
      } else if (nReps == 2) {
        monthStr = ArchiveCodec.fromRange(month, 2);
      } else if (nReps == 3) {
        monthStr = ArchiveCodec.monthAbbrev(month);
      } else {
        monthStr = ArchiveCodec.monthName(month);
      }
      // Five letters write only the first character of the month name; four or six and more write
      // the full name.
      if (nReps == 5) {
        sb.append(ArchiveCodec.charAt2(monthStr, 0));
      } else {
        sb.append(monthStr);
      }
      if (monthStr != null) {
        monthStr.release();
      }
    } else {
      // Minutes use mask 1; hour here holds the minute value passed in by formatNumber.
      appendHours(sb, hour, 1, fraction, bracketOn, nReps, i + 1, formatText, numChars,
          errorState);
    }
  }
  
  /**
   * Copies len characters from start into the buffer and releases the temporary substring.
   */
  public static void appendSubstring(FormatBuffer sb, MutableString targetString,
      int start, int len) {
    MutableString substr = ArchiveCodec.substring(targetString, start, len);
    sb.append(substr);
    if (substr != null) {
      substr.release();
    }
  }
  
  /**
   * Joins the operands at opIdx and opIdx + 1 with the operator at opIdx into one new
   * OperatorExpression, then puts it back at opIdx so the flattened chain shrinks by one operand
   * and one operator.
   */
  public static void replaceOperands(SheetModel sheet, NodeList operandStack, OperatorType[] outerOperators,
      ByteBuf opCount, int opIdx) {
    Expression leftNode = (Expression)ArchiveCodec.itemAt(operandStack, opIdx);
    Expression rightSide = (Expression)ArchiveCodec.itemAt(operandStack, opIdx + 1);
    // Both operands are detached from their old parent before duplicates of them become the
    // children of the new node.
    if (leftNode != null) {
      leftNode.setParent((BaseValue) null);
    }
    if (rightSide != null) {
      rightSide.setParent((BaseValue) null);
    }
    OperatorExpression innerOperand = new OperatorExpression(sheet,
        (Expression)((leftNode == null) ? null : leftNode.duplicate()),
        outerOperators[opIdx], (Expression)((rightSide == null) ? null : rightSide.duplicate()));
    // The operand list changes through clearAt and insertAt, while removeOperand closes the gap in
    // the operator array and decrements opCount, keeping both in step.
    ArchiveCodec.clearAt(operandStack, opIdx);
    removeOperand(outerOperators, opCount, opIdx);
    ArchiveCodec.insertAt(operandStack, innerOperand, opIdx);
    // The local reference to the new node is released once it has been inserted.
    if (innerOperand != null) {
      innerOperand.release();
    }
  }
  
  /**
   * Flattens an unparenthesized operator chain in order: operands go into operandStack left to
   * right and operators into outerOperators at opCount, so operator k joins operands k and k + 1.
   * a+b*c (unparenthesized) gives [a, b, c] with [+, *]. outerOperators must hold
   * countOperands(node) - 1 entries.
   */
  public static void flattenOperands(Expression node, NodeList operandStack, OperatorType[] outerOperators,
      ByteBuf opCount) {
    boolean reduceSubtree = true;
    if (node instanceof OperatorExpression) {
      // flatten subtree
      OperatorExpression operatorExpr = (OperatorExpression)node;
      Expression leftOperand = operatorExpr.getLeftOperand();
      Expression rightOperand = operatorExpr.getRightOperand();
      reduceSubtree = false;
      if ((leftOperand != null) && (leftOperand.isParenthesized() == false)) {
        flattenOperands(leftOperand, operandStack, outerOperators, opCount);
      } else {
        if (leftOperand != null) {
          normalizeOperators(leftOperand);
        }
        ArchiveCodec.appendItem(operandStack, leftOperand, true);
      }
      // The operator is stored before the right side is visited, which keeps the array aligned
      // with the operand order.
      outerOperators[opCount.getValue()] = operatorExpr.getOperator();
      if (opCount != null) {
        opCount.setValue(opCount.getValue() + 1);
      }
      // The right operand is read without a null test; parenthesized sides are normalized on their
      // own and kept as one operand.
      if (rightOperand.isParenthesized() == true) {
        normalizeOperators(rightOperand);
        ArchiveCodec.appendItem(operandStack, rightOperand, true);
      } else {
        flattenOperands(rightOperand, operandStack, outerOperators, opCount);
      }
    }
    if (reduceSubtree == true) {
      ArchiveCodec.appendItem(operandStack, node, true);
    }
  }
  
  /**
   * Appends the item's value as text according to its evaluated type: numbers through
   * appendScaledNumber, empty as nothing, text as is, logicals as TRUE or FALSE. Other types, such
   * as errors, write nothing.
   */
  public static void writeValue(Expression item, EvalContext context, TextBuilder sb,
      NodeList evalStack, ErrorState errorState) {
    CellType evaluatedType = item.getType(context, evalStack);
    switch (evaluatedType) {
      case _ct_number:
        double dub = item.getNumberValue(context, evalStack, errorState);
        // The numeric form uses the bounds 1e-19 and 1e20 and 19 digits passed to
        // appendScaledNumber.
        ArchiveCodec.appendScaledNumber(sb, dub, 1e-19, 1E+20, 19, true);
        break;
      case _ct_empty:
        ArchiveCodec.appendText(sb, "");
        break;
      case _ct_text:
        MutableString formattedText = item.getTextValue(context, evalStack, errorState);
        sb.append(formattedText);
        if (formattedText != null) {
          formattedText.release();
        }
        break;
      case _ct_logical:
        boolean logic = item.getLogicalValue(context, evalStack, errorState);
        if (logic) {
          sb.append(new MutableString("TRUE"));
        } else {
          sb.append(new MutableString("FALSE"));
        }
        break;
      default:
        break;
    }
  }
  
  /**
   * Evaluates the formula to text and appends it; a null formula appends an empty text. formatSpec
   * is not consulted.
   */
  public static void writeFormulaValue(EvalContext context, TextBuilder sb,
      Expression formula, FormatSpec formatSpec, NodeList evalStack, ErrorState errorState) {
    if (formula != null) {
      MutableString formattedText = formula.evaluate(context, Constants.TriState._invalid_bool,
          evalStack, errorState);
      ArchiveCodec.writeValue(sb, formattedText);
      if (formattedText != null) {
        formattedText.release();
      }
    } else {
      ArchiveCodec.appendText(sb, "");
    }
  }
  
  /**
   * Removes the operator at opIdx by shifting later entries left and decrementing opCount: [+, *,
   * -] without index 1 becomes [+, -] with count 2. The last array slot keeps its old value but
   * lies beyond the count.
   */
  public static void removeOperand(OperatorType[] outerOperators, ByteBuf opCount, int opIdx) {
    for (int i = opIdx; i < opCount.getValue() - 1; i++) {
      outerOperators[i] = outerOperators[i + 1];
    }
    if (opCount != null) {
      opCount.setValue(opCount.getValue() - 1);
    }
  }
  
  /**
   * Maps an operator's first character (and, for '<' and '>', its second) to an OperatorType in
   * opID. result reports whether the second character was used: true for <>, <= and >=. An unknown
   * first character returns false and leaves opID unchanged.
   */
  public static boolean parseBinaryOperator(char firstChar, char secondChar, OperatorSink opID,
      BoolHolder result) {
    boolean success = true;
    if (result != null) {
      result.setValue(false);
    }
    if (firstChar == '+') {
      if (opID != null) {
        opID.setOperator(OperatorType._ot_add);
      }
    } else if (firstChar == '-') {
      if (opID != null) {
        opID.setOperator(OperatorType._ot_subtract);
      }
    } else if (firstChar == '*') {
      if (opID != null) {
        opID.setOperator(OperatorType._ot_multiply);
      }
    } else if (firstChar == '/') {
      if (opID != null) {
        opID.setOperator(OperatorType._ot_divide);
      }
    } else if (firstChar == '^') {
      if (opID != null) {
        opID.setOperator(OperatorType._ot_power);
      }
    } else if (firstChar == '&') {
      if (opID != null) {
        opID.setOperator(OperatorType._ot_concatenate);
      }
    } else if (firstChar == '<') {
      // '<' followed by anything other than '>' or '=' is plain less-than, and secondChar is then
      // not consumed.
      if (secondChar == '>') {
        if (opID != null) {
          opID.setOperator(OperatorType._ot_not_equal);
        }
        if (result != null) {
          result.setValue(true);
        }
      } else if (secondChar == '=') {
        if (opID != null) {
          opID.setOperator(OperatorType._ot_less_than_or_equal);
        }
        if (result != null) {
          result.setValue(true);
        }
      } else {
        if (opID != null) {
          opID.setOperator(OperatorType._ot_less_than);
        }
      }
    } else if (firstChar == '>') {
      if (secondChar == '=') {
        if (opID != null) {
          opID.setOperator(OperatorType._ot_greater_than_or_equal);
        }
        if (result != null) {
          result.setValue(true);
        }
      } else {
        if (opID != null) {
          opID.setOperator(OperatorType._ot_greater_than);
        }
      }
    } else if (firstChar == '=') {
      if (opID != null) {
        opID.setOperator(OperatorType._ot_equal);
      }
    } else {
      success = false;
    }
    return success;
  }
  
  /**
   * Maps '+' to positive and '-' to negative; any other character returns false without touching
   * opID.
   */
  public static boolean parseUnaryOperator(char op, OperatorSink opID) {
    boolean success = true;
    if (op == '+') {
      if (opID != null) {
        opID.setOperator(OperatorType._ot_positive);
      }
    } else if (op == '-') {
      if (opID != null) {
        opID.setOperator(OperatorType._ot_negative);
      }
    } else {
      success = false;
    }
    return success;
  }

  /**
   * Finds the numerator nearest to roundRemainder for the fixed denominator fractionDigits,
   * writing it to numerator and returning true when a non-zero proper fraction results. 0.3 over 8
   * gives 2, since 2/8 is closest. A remainder that rounds to the whole denominator, such as 0.97
   * over 8, adds 1 to leftPart and gives numerator 0 with false.
   */
  public static boolean findNumerator(double roundRemainder, int fractionDigits, ByteBuf leftPart, ByteBuf numerator) {
    boolean isFraction = false;
    int bestIndex = fractionDigits;
    double bestValue = 1;
    // Steps the candidate down from the denominator while the distance keeps shrinking; bestIndex
    // ends one below the best candidate, hence the +1 after the loop.
    while (true) {
      double percentCheck = MathUtil.absDouble((double) bestIndex / fractionDigits - roundRemainder);
      if (!(percentCheck < bestValue)) {
        break;
      }
      bestIndex--;
      bestValue = percentCheck;
    }
    // A numerator of 0 returns false and leaves leftPart alone.
    int numeratorValue = bestIndex + 1;
    if (numeratorValue != 0) {
      if (numeratorValue == fractionDigits) {
        if (leftPart != null) {
          leftPart.setValue(leftPart.getValue() + 1);
        }
        numeratorValue = 0;
      } else {
        isFraction = true;
      }
    }
    if (numerator != null) {
      numerator.setValue(numeratorValue);
    }
    return isFraction;
  }
  
  /**
   * Searches denominators from 1 up to 10^fractionDigits - 1 for the fraction nearest to the
   * remainder, writing numerator and denominator and returning true for a proper fraction. One
   * placeholder allows denominators up to 9: 0.5 stops early at 1/2 on an exact match.
   */
  public static boolean findFraction(double nextRoundedValue, int fractionDigits, ByteBuf leftPart, ByteBuf fractionNumerator,
      ByteBuf fractionDenominator) {
    // The denominator limit grows tenfold per placeholder, so three placeholders search up to 999
    // denominators.
    int maxDenominator = (int) MathUtil.pow(10, fractionDigits);
    int numerator = 1;
    double bestValue = 1;
    int bestNumerator = 0;
    int bestDenominator = 1;
    int denominator = 1;
    // When the limit is reached, the best pair found so far replaces the current loop values.
    while (true) {
      if (denominator >= maxDenominator) {
        numerator = bestNumerator;
        denominator = bestDenominator;
        break;
      }
      double lowerValue;
      // Steps the numerator down to the largest value whose fraction does not exceed the
      // remainder, stopping at 0.
      do {
        numerator--;
        lowerValue = (double) numerator / denominator;
      } while ((lowerValue > nextRoundedValue) && (numerator > 0));
      int previousNumerator = bestNumerator;
      // lowerError is the distance from below; an exact hit ends the search with the current
      // numerator and denominator.
      double lowerError = nextRoundedValue - lowerValue;
      if (lowerError < bestValue) {
        if (lowerError == 0) {
          // exact match
          break;
        }
        bestDenominator = denominator;
        previousNumerator = numerator;
      } else {
        lowerError = bestValue;
      }
      // The candidate from above is numerator + 1; whichever side is closer becomes the best so
      // far, and a tie keeps the lower one.
      bestNumerator = numerator + 1;
      bestValue = (double) bestNumerator / denominator - nextRoundedValue;
      if (bestValue < lowerError) {
        bestDenominator = denominator;
      } else {
        bestNumerator = previousNumerator;
        bestValue = lowerError;
      }
      // Each new denominator starts its downward step from numerator = denominator, i.e. a value
      // of 1.
      denominator++;
      numerator = denominator;
    }
    boolean fraction;
    // A best denominator of 1 means no proper fraction fits: 1/1 carries into leftPart, so 0.96
    // with one placeholder becomes the next whole number with numerator 0, while 0/1 is just zero.
    if (denominator == 1) {
      fraction = false;
      if (numerator == 1) {
        numerator = 0;
        if (leftPart != null) {
          leftPart.setValue(leftPart.getValue() + 1);
        }
      }
    } else {
      fraction = true;
    }
    if (fractionNumerator != null) {
      fractionNumerator.setValue(numerator);
    }
    if (fractionDenominator != null) {
      fractionDenominator.setValue(denominator);
    }
    return fraction;
  }

  /**
   * Treats hours 0 to 11 as morning; the modulo lets values of 24 or more wrap around.
   */
  public static boolean isMorning(int hour) {
    return hour % 24 < 12;
  }

  /**
   * All four bounds are inclusive, so a point on an edge counts as inside.
   */
  public static boolean isWithinBounds(int x, int y, int minX, int maxX, int minY, int maxY) {
    return (x >= minX) && (x <= maxX) && (y >= minY) && (y <= maxY);
  }

  /**
   * Appends item when it is not in the list yet and reports whether it did.
   */
  public static boolean addIfAbsent(NodeList list, TrackedItem item) {
    boolean added = false;
    // Integer.MAX_VALUE means the item is not in the list
    if (list.indexOf(item) == Integer.MAX_VALUE) {
      ArchiveCodec.appendItem(list, item, false);
      added = true;
    }
    return added;
  }

  public static boolean addIfAbsent(NodeList list, FormulaCell3 item) {
    boolean added = false;
    // Integer.MAX_VALUE means the item is not in the list
    if (list.indexOf(item) == Integer.MAX_VALUE) {
      ArchiveCodec.appendItem(list, item, false);
      added = true;
    }
    return added;
  }

  /**
   * Takes the list's last entry off without comparing it to item, so calls must follow the order
   * in which items were added.
   */
  public static void removeLast(NodeList list, TrackedItem item) {
    TrackedItem removed = (TrackedItem) ArchiveCodec.removeLast(list, false);
  }

  public static void removeLast(NodeList list, FormulaCell3 item) {
    FormulaCell3 removed = (FormulaCell3) ArchiveCodec.removeLast(list, false);
  }

  /**
   * Reports whether a grouping mark follows a digit placeholder in the integer part: "#,##0" gives
   * true, while ",#" and "0.0," give false. Escaped characters and quoted text are skipped.
   */
  public static boolean hasCommaGrouping(MutableString formatText, char decMark, char groupingMark) {
    int numChars = ArchiveCodec.lengthOf2(formatText);
    boolean afterDecimal = false;
    boolean result = false;
    boolean digitSeen = false;
    for (int i = 0; i < numChars; i++) {
      char ch = ArchiveCodec.charAt2(formatText, i);
      if (((ch == '\\') || (ch == '*') || (ch == '_')) && (i != numChars - 1)) {
        i++;
      } else if (ch == '"') {
        do {
          i++;
        } while ((ArchiveCodec.charAt2(formatText, i) != '"') && (i < numChars));
      } else if (((ch != '?') && (ch != '#') && (ch != '0')) || (afterDecimal == true)) {
        // After the decimal mark every character lands in this branch and digitSeen stays false,
        // so marks in the fraction part never count.
        if (ch == decMark) {
          afterDecimal = true;
          digitSeen = false;
        } else if ((ch == groupingMark) && (digitSeen == true)) {
          result = true;
        }
      } else {
        // Only placeholders before the decimal mark set digitSeen.
        digitSeen = true;
      }
    }
    return result;
  }
  
  /**
   * Returns ln(value1) / ln(value2), the logarithm of value1 in base value2: 8 and 2 give 3. A
   * non-positive argument sets an invalid-number error from naturalLog, and the second argument is
   * not evaluated after a failure of the first.
   */
  public static double safeDivide(double value1, double value2, ErrorState errorState) {
    double result = 0;
    double log1 = naturalLog(value1, errorState);
    if (errorState == null || !errorState.hasError()) {
      double log2 = naturalLog(value2, errorState);
      if (errorState == null || !errorState.hasError()) {
        // value2 equal to 1 has logarithm 0 and sets a division-by-zero error instead; errorState
        // must be non-null on this path.
        if (log2 != 0) {
          result = log1 / log2;
        } else {
          errorState.setDivByZero();
        }
      }
    }
    return result;
  }

  /**
   * Returns ArchiveCodec.asinh(value) for any input; errorState is not consulted.
   */
  public static double ceilingOf(double value, ErrorState errorState) {
    return ArchiveCodec.asinh(value);
  }

  /**
   * Returns value2 times the truncated quotient value1 / value2: 7 and 3 give 6. A zero value2
   * sets division by zero; a non-negative value1 with a negative value2 sets an invalid number;
   * both return 0.
   */
  public static double modulo(double value1, double value2, ErrorState errorState) {
    double result = 0;
    if (value2 == 0) {
      errorState.setDivByZero();
    } else if (!(value1 < 0) && !(value2 > 0)) {
      errorState.setInvalidNumber();
    } else {
      // The quotient is cast to int, so it truncates toward zero and saturates outside the int
      // range.
      int index = (int)(value1 / value2);
      result = (index * value2);
    }
    return result;
  }
  
  /**
   * Returns log10(value) for positive input; otherwise sets an invalid-number error and returns 0.
   */
  public static double wholePart(double value, ErrorState errorState) {
    double result = 0.0;
    if (value > 0) {
      result = MathUtil.log10(value);
    } else {
      errorState.setInvalidNumber();
    }
    return result;
  }
  
  /**
   * Computes a 30/360 fraction in which each date on the 31st independently becomes the 30th, with
   * no February rule. 15 January to 31 March gives 75 days here, whereas yearFracThirty360 keeps
   * the 31st and gives 76.
   */
  public static double yearFracUs(DateTimeValue date1, DateTimeValue date2, boolean absolute) {
    ByteBuf year1 = new ByteBuf(0);
    ByteBuf month1 = new ByteBuf(0);
    ByteBuf day1 = new ByteBuf(0);
    ByteBuf hour1 = new ByteBuf(0);
    ByteBuf minute1 = new ByteBuf(0);
    ByteBuf second1 = new ByteBuf(0);
    ByteBuf year2 = new ByteBuf(0);
    ByteBuf month2 = new ByteBuf(0);
    ByteBuf day2 = new ByteBuf(0);
    ByteBuf hour2 = new ByteBuf(0);
    ByteBuf minute2 = new ByteBuf(0);
    ByteBuf second2 = new ByteBuf(0);
    ArchiveCodec.readDateParts(date1, year1, month1, day1, hour1, minute1, second1, true);
    ArchiveCodec.readDateParts(date2, year2, month2, day2, hour2, minute2, second2, true);
    int days1 = day1.getValue();
    int days2 = day2.getValue();
    // The two adjustments are independent, unlike yearFracThirty360, where an end on the 31st
    // depends on the start day.
    if (day1.getValue() == 31) {
      days1 = 30;
    }
    if (day2.getValue() == 31) {
      days2 = 30;
    }
    // As in yearFracThirty360, totalDays1 comes from date2, so a later date2 gives a positive
    // result.
    int totalDays1 = (days2 + month2.getValue() * 30 + year2.getValue() * 360);
    int totalDays2 = (days1 + month1.getValue() * 30 + year1.getValue() * 360);
    double result = (totalDays1 - totalDays2) / (!absolute ? 360.0 : 1);
    return result;
  }
  
  /**
   * Parses date and time text and, when the parsed parts fall outside calendar ranges (year above
   * 1899, month above 12 or day above 31), gives entry one of two hour-based format patterns, the
   * one with seconds when seconds are non-zero.
   */
  public static DateTimeValue parseDateTimeHint(MutableString text, boolean requireTimeSpecified, CellHolder entry) {
    DateTimeValue result = ElementUtil.parseDateTimeValue(text, requireTimeSpecified, entry);
    if ((result != null) && (entry != null)) {
      ByteBuf year = new ByteBuf();
      ByteBuf month = new ByteBuf();
      ByteBuf day = new ByteBuf();
      ByteBuf hour = new ByteBuf();
      ByteBuf minute = new ByteBuf();
      ByteBuf second = new ByteBuf();
      ArchiveCodec.readDateParts(result, year, month, day, hour, minute, second, true);
      // The format is set only when both a result and an entry exist; otherwise entry keeps
      // whatever the parser stored.
      if ((year.getValue() > 1899) || (month.getValue() > 12) || (day.getValue() > 31)) {
        if (second.getValue() > 0) {
          entry.setFormatText(ArchiveCodec.formatPattern(Constants.TimeFormatType._tft_hhhh_mm_ss_));
        } else {
          entry.setFormatText(ArchiveCodec.formatPattern(Constants.TimeFormatType._tft_hhhh_mm_));
        }
      }
    }
    return result;
  }

  /**
   * Rebuilds an operator tree so that an unparenthesized chain groups by precedence: unary signs
   * first, then ^, then * and /, then + and -, then &, then comparisons. a+b*c^d becomes a + (b *
   * (c ^ d)). Parenthesized operands are normalized recursively and treated as single operands.
   */
  public static void normalizeOperators(Expression node) {
    if (node instanceof OperatorExpression) {
      OperatorExpression operatorExpr = (OperatorExpression)node;
      Expression leftOperand = operatorExpr.getLeftOperand();
      Expression rightOperand = operatorExpr.getRightOperand();
      // Parenthesized children are normalized first, so they are already in shape when added as
      // single operands.
      if ((leftOperand != null) && (leftOperand.isParenthesized() == true)) {
        normalizeOperators(leftOperand);
      }
      if ((rightOperand != null) && (rightOperand.isParenthesized() == true)) {
        normalizeOperators(rightOperand);
      }
      // Regrouping is needed only when some side continues the chain without parentheses.
      if (((leftOperand != null) && (leftOperand.isParenthesized() == false)) ||
          ((rightOperand != null) && (rightOperand.isParenthesized() == false))) {
        // Two operands form a single binary node that needs no regrouping.
        int opCountTotal = countOperands(node);
        if (opCountTotal > 2) {
          SheetModel sheet = node.getSheet();
          NodeList operandStack = ArchiveCodec.getDefaultState();
          int resultCount = opCountTotal - 1;
          OperatorType[] outerOperators = new OperatorType[resultCount];
          ByteBuf opCount = new ByteBuf(0);
          // After flattening, operand k and k + 1 are joined by outerOperators[k], which every
          // pass below relies on.
          flattenOperands(node, operandStack, outerOperators, opCount);
          int currPos = opCount.getValue();
          // Unary signs are scanned from the right so nested signs combine innermost first; each
          // pass stops once one operator remains for the root node.
          while (--currPos >= 0 && opCount.getValue() > 1) {
            OperatorType logicalOperator = outerOperators[currPos];
            if ((logicalOperator == OperatorType._ot_negative) || (logicalOperator == OperatorType._ot_positive)) {
              replaceOperands(sheet, operandStack, outerOperators, opCount, currPos);
            }
          }
          // Power binds left to right; after a merge the array has shifted, so the same index is
          // checked again.
          for (int i = 0; (i < opCount.getValue()) && (opCount.getValue() > 1); i++) {
            if (outerOperators[i] == OperatorType._ot_power) {
              replaceOperands(sheet, operandStack, outerOperators, opCount, i);
              // Cancels the loop increment so the operator that shifted into position i is
              // examined next.
              i--;
            }
          }
          // Multiplication and division share one pass, so they group left to right in the order
          // written: a/b*c becomes (a/b)*c.
          for (int i = 0; (i < opCount.getValue()) && (opCount.getValue() > 1); i++) {
            OperatorType logicalOperator = outerOperators[i];
            if ((logicalOperator == OperatorType._ot_multiply) || (logicalOperator == OperatorType._ot_divide)) {
              int tmpI = i - 1;
              replaceOperands(sheet, operandStack, outerOperators, opCount, i);
              i = tmpI;
            }
          }
          // Addition and subtraction likewise share one left-to-right pass.
          for (int i = 0; (i < opCount.getValue()) && (opCount.getValue() > 1); i++) {
            OperatorType logicalOperator = outerOperators[i];
            if ((logicalOperator == OperatorType._ot_add) || (logicalOperator == OperatorType._ot_subtract)) {
              int tmpI = i - 1;
              replaceOperands(sheet, operandStack, outerOperators, opCount, i);
              i = tmpI;
            }
          }
          // Concatenation binds after arithmetic, so a+b&c becomes (a+b)&c.
          for (int i = 0; (i < opCount.getValue()) && (opCount.getValue() > 1); i++) {
            if (outerOperators[i] == OperatorType._ot_concatenate) {
              replaceOperands(sheet, operandStack, outerOperators, opCount, i);
              i--;
            }
          }
          // Comparisons bind last, after concatenation.
          for (int i = 0; (i < opCount.getValue()) && (opCount.getValue() > 1); i++) {
            OperatorType logicalOperator = outerOperators[i];
            if ((logicalOperator == OperatorType._ot_equal) || (logicalOperator == OperatorType._ot_not_equal) ||
                (logicalOperator == OperatorType._ot_less_than) || (logicalOperator == OperatorType._ot_greater_than) ||
                (logicalOperator == OperatorType._ot_less_than_or_equal) ||
                (logicalOperator == OperatorType._ot_greater_than_or_equal)) {
              int tmpI = i - 1;
              replaceOperands(sheet, operandStack, outerOperators, opCount, i);
              i = tmpI;
            }
          }
          // The two remaining operands and the last operator become the root's new content;
          // operands that changed are detached before being attached to the root.
          Expression newLeftOperand = (Expression)ArchiveCodec.itemAt(operandStack, 0);
          Expression newRightOperand = (Expression)ArchiveCodec.itemAt(operandStack, 1);
          if (newLeftOperand != leftOperand) {
            newLeftOperand.setParent((BaseValue) null);
            if (newLeftOperand != null) {
              newLeftOperand.duplicate();
            }
          }
          if (newRightOperand != rightOperand) {
            newRightOperand.setParent((BaseValue) null);
            if (newRightOperand != null) {
              newRightOperand.duplicate();
            }
          }
          // outerOperators[0] is the one operator left after every pass has merged the others.
          operatorExpr.setOperands(newLeftOperand, outerOperators[0], newRightOperand);
          // The temporary operand list and its items are released after the root holds its new
          // operands.
          ArchiveCodec.releaseChildren(operandStack);
          if (operandStack != null) {
            operandStack.release();
          }
        }
      }
    }
  }

  /**
   * Reads only the first character and accepts '+' or '-' as a unary sign.
   */
  public static boolean parseFirstOperator(MutableString text, OperatorSink opID) {
    boolean success = true;
    char firstChar = ArchiveCodec.charAt2(text, 0);
    success = parseUnaryOperator(firstChar, opID);
    return success;
  }
  
  /**
   * A null argument counts as true; otherwise the result is the node's isNotFalse under the given
   * context.
   */
  public static boolean isVolatile(Expression argNode, EvalContext context, NodeList evalStack,
      ErrorState errorState) {
    boolean result = true;
    if (argNode != null) {
      result = argNode.isNotFalse(context, evalStack, errorState);
    }
    return result;
  }
  
  /**
   * True for a range with more than one row; single-row ranges and non-ranges give false.
   */
  public static boolean isArrayRange(Expression arg, EvalContext context) {
    boolean result = false;
    if ((arg != null) && (arg instanceof RangeReference)) {
      RangeReference range = (RangeReference) arg;
      int rows = range.rowCount(context);
      result = (rows > 1);
    }
    return result;
  }
  
  /**
   * Converts the operand to a date value through toCellValue; a null operand gives null.
   */
  public static DateTimeValue dateValueOf(Expression operand, EvalContext context, 
      NodeList scratchStack, ErrorState errorState) {
    DateTimeValue temp = null;
    if (operand != null) {
      temp = operand.toCellValue(context, scratchStack, errorState);
    }
    return temp;
  }
  
  /**
   * Turns an accounting-style "(123)" into "-123" by removing the enclosing parentheses and
   * putting a '-' in front. Text shorter than two characters or not enclosed is returned as an
   * unchanged copy. The input is released in every case.
   */
  public static MutableString stripParentheses(MutableString formulaText) {
    MutableString result;
    TextBuilder key = ArchiveCodec.makeKeyOrNull(formulaText, true);
    int keyLen = ArchiveCodec.lengthOf2((MutableString) key);
    int keyLenAdj;
    // keyLenAdj is assigned inside the condition and is only valid on the else path, where both
    // tests passed.
    if ((keyLen < 2) || (ArchiveCodec.charAt2((MutableString) key, 0) != '(') ||
        (ArchiveCodec.charAt2((MutableString) key, keyLenAdj = (keyLen - 1)) != ')')) {
    } else {
      // The closing parenthesis is removed before the opening one so the index keyLenAdj is still
      // correct.
      ArchiveCodec.deleteSpan(key, keyLenAdj, 1);
      ArchiveCodec.deleteSpan(key, 0, 1);
      if (key == null) {
        key = new TextBuilder();
      }
      // appendChar2 places the character at the front, as the quote wrapping in quoteName also
      // relies on.
      ArchiveCodec.appendChar2(key, '-');
    }
    result = key;
    if (formulaText != null) {
      formulaText.release();
    }
    return result;
  }

  /**
   * Returns ArchiveCodec.acosh(value) for values of at least 1 by compareNumbers; smaller values
   * set an invalid-number error and return 0.
   */
  public static double floorOf(double value, ErrorState errorState) {
    double result = 0.0;
    if (ArchiveCodec.compareNumbers(value, 1.0) >= 0) {
      result = ArchiveCodec.acosh(value);
    } else {
      errorState.setInvalidNumber();
    }
    return result;
  }

  /**
   * A null operand gives 0.0 without an error.
   */
  public static double doubleValueOf(Expression operand, EvalContext context, NodeList scratchStack,
      ErrorState errorState) {
    double temp = 0.0;
    if (operand != null) {
      temp = operand.getNumericValue(context, scratchStack, errorState);
    }
    return temp;
  }
  
  /**
   * Maps display text back to an error code; text not listed, including "#ARG!" and "#CIRC!",
   * gives _wse_no_error.
   */
  public static WseResult parseErrorCode(MutableString errorText) {
    WseResult result = WseResult._wse_no_error;
    if (ArchiveCodec.equalsString(errorText, "#NULL!")) {
      result = WseResult._wse_null;
    } else if (ArchiveCodec.equalsString(errorText, "#DIV/0!")) {
      result = WseResult._wse_div_by_zero;
    } else if (ArchiveCodec.equalsString(errorText, "#VALUE!")) {
      result = WseResult._wse_invalid_value;
    } else if (ArchiveCodec.equalsString(errorText, "#REF!")) {
      result = WseResult._wse_invalid_ref;
    } else if (ArchiveCodec.equalsString(errorText, "#NAME?")) {
      result = WseResult._wse_name;
    } else if (ArchiveCodec.equalsString(errorText, "#NUM!")) {
      result = WseResult._wse_invalid_number;
    } else if (ArchiveCodec.equalsString(errorText, "#N/A")) {
      result = WseResult._wse_n_a;
    } else if (ArchiveCodec.equalsString(errorText, "#GETTING_DATA")) {
      result = WseResult._wse_getting_data;
    }
    return result;
  }

  /**
   * Returns ArchiveCodec.atanh(value) when compareNumbers finds value below 1; 1 and above set an
   * invalid-number error and return 0.
   */
  public static double negatedFloor(double value, ErrorState errorState) {
    double result = 0.0;
    if (ArchiveCodec.compareNumbers(value, 1.0) < 0) {
      result = ArchiveCodec.atanh(value);
    } else {
      errorState.setInvalidNumber();
    }
    return result;
  }

  /**
   * Quotes the name when BuiltinNumberFormats.isValidName accepts it, for example it's becomes
   * 'it''s', and releases the input in that case. Otherwise the same object is returned, so the
   * caller owns the result either way.
   */
  public static MutableString quoteName(MutableString name) {
    CellHolder holder = new CellHolder();
    if (BuiltinNumberFormats.isValidName(name)) {
      // wrap in single quotes and double any quote inside
      holder.setCell(ArchiveCodec.makeKeyOrNull(name, false));
      ArchiveCodec.replaceAll(holder.getCell(), "'", "''", false);
      ArchiveCodec.appendChar2(holder, '\'');
      ArchiveCodec.appendChar(holder, '\'');
      if (name != null) {
        name.release();
      }
    } else {
      // No copy is made here; the holder takes the given name directly.
      holder.setCell(name);
    }
    return (MutableString) holder.takeCell();
  }
  
  /**
   * Delegates to the operand's isTrue; a null operand gives false.
   */
  public static boolean isErrorValue(Expression operand, EvalContext context,
      NodeList scratchStack, ErrorState errorState) {
    boolean temp = false;
    if (operand != null) {
      temp = operand.isTrue(context, scratchStack, errorState);
    }
    return temp;
  }

  /**
   * Accepts exactly "true" or "false" as equalsString compares them; anything else returns false
   * and stores false in result.
   */
  public static boolean parseBoolean(MutableString text, BoolHolder result) {
    boolean success = false;
    boolean value = true;
    if (ArchiveCodec.equalsString(text, "true")) {
      success = true;
    } else if (ArchiveCodec.equalsString(text, "false")) {
      success = true;
      value = false;
    } else {
      value = false;
    }
    if (result != null) {
      result.setValue(value);
    }
    return success;
  }
  
  /**
   * Delegates to ElementUtil.parseDoubleInto, which writes into result and reports success.
   */
  public static boolean parseDoubleInto(MutableString text, MutableDouble result) {
    return ElementUtil.parseDoubleInto(text, result);
  }
  
  /**
   * Looks the function up by name; when found, stores its id in result and returns true.
   */
  public static boolean parseFunctionName(MutableString text, FunctionKind result) {
    boolean success = false;
    FunctionBase rec = FunctionBase.forName(text);
    if (rec != null) {
      success = true;
      if (result != null) {
        result.setKind(rec.id);
      }
    }
    return success;
  }
  
  /**
   * Reads up to two characters and lets parseBinaryOperator decide; whether the second character
   * was part of the operator is discarded.
   */
  public static boolean parseOperator(MutableString text, OperatorSink result) {
    boolean success = true;
    int operatorSize = ArchiveCodec.lengthOf(text);
    char firstChar = ArchiveCodec.charAt2(text, 0);
    char secondChar = 0;
    if (operatorSize > 1) {
      secondChar = ArchiveCodec.charAt2(text, 1);
    }
    // A fresh BoolHolder takes the two-character flag, so callers that need it must call
    // parseBinaryOperator themselves.
    success = parseBinaryOperator(firstChar, secondChar, result, new BoolHolder());
    return success;
  }

  /**
   * Writes one deferred '-' when a digit has been written and the sign is still pending, and
   * returns false so later calls write nothing. The parameter called hasNegative carries
   * formatNumber's deferSign flag.
   */
  public static boolean flushMinus(FormatBuffer sb, boolean stillMissingSign, boolean hasNegative) {
    if ((stillMissingSign == true) && (hasNegative == true)) {
      sb.append('-');
      hasNegative = false;
    }
    return hasNegative;
  }

  /**
   * Writes the digit for one integer or exponent placeholder. leftPart counts placeholders still
   * to come in this part, decPartCtr indexes the next digit in the text, and fractionLength is the
   * number of digits available. Returns true when a '?' produced a space. 12345 with "#,##0": the
   * first call writes "1" then "2,", later calls "345", giving "12,345".
   */
  public static boolean appendDigit(FormatBuffer sb, BoolHolder onesPlaceFilled,
      ByteBuf leftPart, ByteBuf decPartCtr, TextBuilder fraction_numerator,
      int fractionLength, char ch, double nextRoundedValue, boolean renderGrouping) {
    boolean space = false;
    boolean seenOnePlace = false;
    int lPart = 0;
    int fPart = 0;
    int numFractionDigits = 0;
    if (onesPlaceFilled != null) {
      seenOnePlace = onesPlaceFilled.getValue();
    }
    // Local copies are updated and written back at the end, so the caller's holders carry the
    // state to the next call.
    lPart = leftPart.getValue();
    fPart = decPartCtr.getValue();
    numFractionDigits = ArchiveCodec.lengthOf2((MutableString) fraction_numerator);
    // The first placeholder of a part writes every digit that has no placeholder of its own, so a
    // number wider than the format is never cut.
    if (seenOnePlace == false) {
      // digits beyond the placeholders are written in front of the first one
      seenOnePlace = true;
      // Runs only when there are more digits than placeholders; 12345 with four placeholders
      // writes one digit here.
      if (fractionLength > lPart) {
        if (renderGrouping == false) {
          appendSubstring(sb, fraction_numerator, 0, fractionLength - lPart);
          fPart += fractionLength - lPart;
        } else {
          // With grouping, a separator follows each digit that leaves a multiple of three digits
          // after it, except after the last digit.
          int len = fPart + fractionLength - lPart;
          do {
            sb.append(ArchiveCodec.charAt2((MutableString) fraction_numerator, fPart));
            if ((((fractionLength - fPart) - 1) % 3 == 0 &&
                (fPart != fractionLength - 1))) {
              sb.append(ArchiveCodec.thousandsSeparator);
            }
          } while (++fPart < len);
        }
      }
    }
    // More placeholders than digits: this one pads, '?' with a space, '0' with a zero and '#' with
    // nothing. 7 with "000" writes "00" here and then "7".
    if (lPart > fractionLength) {
      if (ch == '?') {
        sb.append(' ');
        space = true;
      } else if (ch == '0') {
        sb.append('0');
        if (renderGrouping == true) {
          if (((lPart - 1) % 3 == 0) && (fPart != fractionLength - 1)) {
            sb.append(ArchiveCodec.thousandsSeparator);
          }
        }
      }
    } else {
      // A value below 1 has the digit "0" for its integer part; '#' writes nothing for it and '?'
      // a space, while '0' falls through and writes the digit.
      if ((nextRoundedValue < 1) && (ch != '0')) {
        if (ch == '?') {
          sb.append(' ');
          space = true;
        } else {
          space = false;
        }
      } else {
        // The bound keeps the index inside the digit text.
        if (fPart < numFractionDigits) {
          sb.append(ArchiveCodec.charAt2((MutableString) fraction_numerator, fPart));
          if (renderGrouping == true) {
            if (((fractionLength - fPart) - 1) % 3 == 0 && (fPart != fractionLength - 1)) {
              sb.append(ArchiveCodec.thousandsSeparator);
            }
          }
        }
        space = false;
      }
      // The digit index advances even when nothing was written, so the next placeholder reads the
      // next digit.
      fPart++;
    }
    // One placeholder has been used; the count is written back for the next call.
    lPart--;
    if (onesPlaceFilled != null) {
      onesPlaceFilled.setValue(seenOnePlace); 
    }
    if (leftPart != null) {
      leftPart.setValue(lPart); 
    }
    if (decPartCtr != null) {
      decPartCtr.setValue(fPart);
    }
    return space;
  }

  /**
   * True only for _ct_number.
   */
  public static boolean isNumberType(CellType cellType) {
    boolean result = false;
    switch (cellType) {
      case _ct_number:
        result = true;
        break;
      default:
        break;
    }
    return result;
  }

  /**
   * Treats a value as numeric when its type is number, or when it is text and evaluateBoolean with
   * defaultCondition true accepts it.
   */
  public static boolean isNumericValue(Expression arg, EvalContext context,
      NodeList scratchStack, ErrorState errorState) {
    boolean result = false;
    CellType type = typeOfValue(arg, context, scratchStack);
    boolean isText = false;
    // Text is checked through the expression's isPassing with allowDate fixed to true; other types
    // skip the check.
    if (type == CellType._ct_text) {
      isText = evaluateBoolean(arg, context, true, scratchStack, errorState);
    }
    result = isText || (type == CellType._ct_number);
    return result;
  }
  
  /** As above, with allowDate deciding whether date text counts as a number. */
  public static boolean isNumericValue(Expression arg, EvalContext context, boolean allowDate,
      NodeList scratchStack, ErrorState errorState) {
    CellType type = typeOfValue(arg, context, scratchStack);
    boolean isText = false;
    if (type == CellType._ct_text) {
      isText = evaluateBoolean(arg, context, allowDate, scratchStack, errorState);
    }
    return isText || (type == CellType._ct_number);
  }

  /**
   * A null argument counts as true; otherwise the argument's isPassing decides.
   */
  public static boolean evaluateBoolean(Expression arg, EvalContext context, boolean defaultCondition,
      NodeList evalStack, ErrorState errorState) {
    boolean result = true;
    if (arg != null) {
      result = arg.isPassing(context, defaultCondition, evalStack, errorState);
    }
    return result;
  }
  
  /**
   * A null range counts as true; otherwise fitsWithin on the range decides.
   */
  public static boolean isBlankAt(RangeReference result, int currIndex, EvalContext context) {
    boolean result2 = true;
    if (result != null) {
      result2 = result.fitsWithin(currIndex, context);
    }
    return result2;
  }

  /** Whether the cell (row, col) lies in rows left..top and columns right..bottom (a CellBounds' order). */
  public static boolean inRange(int row, int col, int left, int top, int right, int bottom) {
    return isWithinBounds(row, col, left, top, right, bottom);
  }

  /**
   * Puts item on the evaluation stack and returns true; false when it is already there (a
   * circular reference).
   */
  public static boolean initIfMissing(NodeList stack, BaseValue item) {
    if (stack.indexOf(item) == Integer.MAX_VALUE) {
      ArchiveCodec.appendItem(stack, item, false);
      return true;
    }
    return false;
  }

  /** Takes the item initIfMissing put on the stack off again. */
  public static void discardAssigned(NodeList stack, BaseValue item) {
    // Pops whatever entry is last without checking it against item, so calls must pair with
    // initIfMissing in stack order.
    ArchiveCodec.removeLast(stack, false);
  }

  /**
   * Same result and ownership rules as quoteName.
   */
  public static MutableString quoteIfNeeded(MutableString name) {
    return quoteName(name);
  }

  /**
   * Same result as stripPercentSign, including the release of the input.
   */
  public static MutableString stripPercent(MutableString text) {
    return stripPercentSign(text);
  }

  /**
   * A null operand gives 0.0, as in doubleValueOf.
   */
  public static double toNumber(Expression operand, EvalContext context, NodeList scratchStack, ErrorState errorState) {
    return doubleValueOf(operand, context, scratchStack, errorState);
  }

  /**
   * Appends through writeValue, so error values add nothing to sb.
   */
  public static void toText(Expression item, EvalContext context, TextBuilder sb, NodeList evalStack, ErrorState errorState) {
    writeValue(item, context, sb, evalStack, errorState);
  }

  /**
   * A null operand gives false without calling getLogicalValue.
   */
  public static boolean booleanValueOf(Expression operand, EvalContext context, NodeList scratchStack, ErrorState errorState) {
    return operand != null && operand.getLogicalValue(context, scratchStack, errorState);
  }

  /** The one cell of a range that the evaluated cell picks (implicit intersection), or null. */
  public static FormulaCell3 findMatchingCell(RangeReference range, EvalContext context) {
    return singleCellOf(range, context);
  }

  /** The index-th value of a range or array (row by row), as dereferenceAt reads it. */
  public static Expression cellByIndex(Expression arg, int index, EvalContext context) {
    return dereferenceAt(arg, index, context);
  }

  /**
   * Uses the basis codes and absolute mode of yearFraction.
   */
  public static double dayCountFraction(DateTimeValue date1, DateTimeValue date2, int basis, boolean absolute) {
    return yearFraction(date1, date2, basis, absolute);
  }
}
