/*
 * Implements the spreadsheet TIME function. evaluate checks each argument, converts it to an int
 * and passes hours, minutes and seconds to toSerialNumber. toSerialNumber normalizes carries and
 * borrows, builds a date-time on a fixed base day and turns it into a serial number. A negative
 * return is the error signal and becomes an invalid-number error cell; argument problems become
 * invalid-value or invalid-number cells. Results always carry the fixed h:mm AM/PM format from
 * formatFor.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

public class TimeFunction extends FunctionBase {

    // returns a serial date for specified hours, minutes and seconds, with as needed adjustments

    public TimeFunction () {
        super(FunctionEnums.FunctionGroup._fng_date_time, FunctionEnums.FunctionId._fn_time, new MutableString ("TIME"), ValueTypes.CellType._ct_number,
                ValueTypes.DataType._dt_time, 3, 3, new MutableString ("The TIME() function converts hours, minutes and seconds to a serial number, formatted as a time."));

        this.volatileFlag = true;

    }

    /**
     * Carries run from seconds to minutes to hours before any negative value borrows. (25, 70,
     * 130) becomes s=10, q=72, then m=26, q=12, and m wraps to 2, giving 02:12:10. For (1, 0, -30)
     * the seconds borrow a minute (q=-1, s=30), then q borrows an hour, giving 00:59:30.
     */
    public double toSerialNumber (int _major, int _minor, int _extra) {
        int m = _major;
        int q = _minor;
        int s = _extra;

        // if no 'date', use base 1899/12/31

        // first adjust for seconds and minutes that are over the top
        if (s >= 60) {
            q += s / 60;
            s %= 60;
        }

        if (q >= 60) {
            m += q / 60;
            q %= 60;
        }

        // Wrapping runs before the borrows, so a borrow can still push m below zero. (0, 0, -1)
        // ends at m=-1 and returns -1.
        if (m >= 24) {
            m %= 24;
        }

        if (s < 0) {
            q += Math.floorDiv(s, 60);
            s = Math.floorMod(s, 60);
        }

        if (q < 0) {
            m += Math.floorDiv(q, 60);
            q = Math.floorMod(q, 60);
        }

        // -1 remains the result whenever any part is still negative; evaluate treats any negative
        // value as an invalid number.
        double retval = -1;
        DateTimeValue f1;

        if (m < 0 || q < 0 || s < 0) {
            // err
        } else {
            // compute the serial number for 'time'
            f1 = ArchiveCodec.makeDate(1899, 12, 31, m, q, s, false);
            retval = ArchiveCodec.toSerialNumber(f1, false);

            if (f1 != null) {
                f1.release();
            }
        }

        return retval;
    }

    @Override
    public FunctionBase duplicate () {
        return new TimeFunction ();
    }

    @Override
    public ArgList createArgList (EvalContext _mc, ArrayValue _args, int _ai) {
        return new TimeAnimationTarget (this, _args);
    }

    @Override
    public FormatSpec formatFor (ArrayValue _otc, EvalContext _mc) {
        return FormatSpec.custom(new MutableString ("h:mm AM/PM"));
    }

    @Override
    public void evaluate (EvalContext _mc, ArrayValue _args, NodeList nl) {
        resultType = ValueTypes.CellType._ct_number;
        FunctionEnums.WseResult errCode = FunctionEnums.WseResult._wse_invalid_value;

        int f1 = -1;
        int f2 = -1;
        int f3 = -1;
        int n1 = 0;
        double retval;

        // evaluate the number of arguments
        int ka = ArchiveCodec.countItems(_args);

        // first check if any arg is a range, then evaluate the arg
        for (int ac = 0; ac < ka; ++ac) {
            // Arguments are checked in order and the loop breaks at the first error, so later
            // arguments are never evaluated.
            Expression a1 = (Expression) ArchiveCodec.itemAt2(_args, ac);

            if (a1 instanceof RangeReference) {
                resultType = ValueTypes.CellType._ct_error_value;
                errCode = FunctionEnums.WseResult._wse_invalid_value;
            } else {
                ValueTypes.CellType t1 = a1.getType(_mc, nl);

                if (t1 == ValueTypes.CellType._ct_number || (t1 == ValueTypes.CellType._ct_text && WorksheetFunctions.evaluateBoolean(a1, _mc, false, nl, null))) {
                    // The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2. Only
                    // the upper bound 32767 is checked here; negatives are left to toSerialNumber.
                    n1 = (int) WorksheetFunctions.doubleValueOf(a1, _mc, nl, null);

                    if (n1 > 32767) {
                        resultType = ValueTypes.CellType._ct_error_value;
                        errCode = FunctionEnums.WseResult._wse_invalid_number;
                    }
                } else {
                    resultType = ValueTypes.CellType._ct_error_value;
                    errCode = FunctionEnums.WseResult._wse_invalid_value;
                }
            }

            if (resultType == ValueTypes.CellType._ct_error_value)
                break;

            // fill in respective parameter

            switch (ac) {
            case 0:
                f1 = n1;
                break; // major
            case 1:
                f2 = n1;
                break; // minor
            case 2:
                f3 = n1;
                break; // extra
            }
        }

        if (resultType == ValueTypes.CellType._ct_number) {
            // if here then all arguments are valid and numeric

            // compute
            retval = toSerialNumber(f1, f2, f3);

            if (retval >= 0) {
                resultType = ValueTypes.CellType._ct_number;
                result = new NumericFormat (null, retval, false);
            } else {
                resultType = ValueTypes.CellType._ct_error_value;
                errCode = FunctionEnums.WseResult._wse_invalid_number;
            }
        }

        // An error cell is built only when no result was stored above, which covers both argument
        // errors and a negative serial number.
        if (result == null) {
            result = new ErrorValueCell (null, errCode);
        }
    }

}
