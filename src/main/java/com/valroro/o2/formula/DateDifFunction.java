/*
 * Implements the DATEDIF worksheet function. evaluate checks the three argument types in order,
 * turns the two numeric serials into date values and confirms that the unit is one of six known
 * strings. It then hands everything to calcDiff, which splits both dates into parts and computes
 * the difference for that unit. A bad argument gives an ErrorValueCell result, and a negative
 * serial or an unknown unit gives invalid number. The date values and the token are released after
 * use.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * DATEDIF worksheet function. It takes exactly three arguments: a start serial, an end serial and
 * a unit text. The outcome is stored in result as a NumericFormat or an ErrorValueCell.
 */
public class DateDifFunction
extends FunctionBase
{
    /**
     * Returns the difference between date1 and date2 in the unit named by token. It returns 0
     * after flagging invalid number in errorState when date2 is not after date1 or when no unit
     * branch matches. date1 and date2 are not released here, because the caller owns them.
     */
    public double calcDiff(DateTimeValue date1, DateTimeValue date2, MutableString token, ErrorState errorState)
    {
        double calcDiff = 0;

        ByteBuf buf1 = new ByteBuf(0);
        ByteBuf buf2 = new ByteBuf(0);
        ByteBuf buf3 = new ByteBuf(0);
        ByteBuf buf4 = new ByteBuf(0);
        ByteBuf buf5 = new ByteBuf(0);
        ByteBuf buf6 = new ByteBuf(0);

        ByteBuf buf7 = new ByteBuf(0);
        ByteBuf buf8 = new ByteBuf(0);
        ByteBuf buf9 = new ByteBuf(0);
        ByteBuf buf10 = new ByteBuf(0);
        ByteBuf buf11 = new ByteBuf(0);
        ByteBuf buf12 = new ByteBuf(0);

        boolean result = true;

        double serialNum1 = ArchiveCodec.toSerialNumber(date1, false);
        double serialNum2 = ArchiveCodec.toSerialNumber(date2, false);
        // Equal serials also fail, so the same date given twice is an error rather than 0.
        if(serialNum2 <= serialNum1)
        {
            // Date2 must be greater than date1.
            //
            errorState.setInvalidNumber();
            result = false;
        }

        if(result)
        {
            // Each call fills its first three buffers with year, month and day, which are the only
            // parts the unit branches below read. The units are then tried in the order Y, M, D,
            // YM, YD, MD, and each is taken when lastIndexOfText returns 0 for it.
            ArchiveCodec.readDateParts(date1, buf1, buf2, buf3, buf4, buf5, buf6, true);
            ArchiveCodec.readDateParts(date2, buf7, buf8, buf9, buf10, buf11, buf12, true);

            // Determines the calculation type for given token.
            if(0 == ArchiveCodec.lastIndexOfText(token, new MutableString("Y")))
            {
                // (End year) - (Start year)
                calcDiff = buf7.getValue() - buf1.getValue();
                // One year is taken off when the end's month and day fall before the start's:
                // 2020-05-10 to 2023-05-09 gives 3 - 1 = 2.
                if(buf8.getValue() < buf2.getValue() ||
                    (buf8.getValue() == buf2.getValue() && buf9.getValue() < buf3.getValue()))
                {
                    calcDiff--;
                }
            }
            else if(0 == ArchiveCodec.lastIndexOfText(token, new MutableString("M")))
            {
                // ((End year) - (Start year)) * 12 + (End month) - (Start month)
                calcDiff = ((buf7.getValue() - buf1.getValue()) * 12) + buf8.getValue() - buf2.getValue();
                // An end day before the start day means the last month is not complete: 2023-01-31
                // to 2023-03-15 gives 2 - 1 = 1.
                if(buf9.getValue() < buf3.getValue())
                {
                    calcDiff--;
                }
            }
            else if(0 == ArchiveCodec.lastIndexOfText(token, new MutableString("D")))
            {
                // The difference of the two serial numbers gives the day count.
                double serialNum1a = ArchiveCodec.toSerialNumber(date1, false);
                double serialNum2a = ArchiveCodec.toSerialNumber(date2, false);

                // (End date) - (Start date)
                calcDiff = serialNum2a - serialNum1a;
            }
            else if(0 == ArchiveCodec.lastIndexOfText(token, new MutableString("YM")))
            {
                int months = ((buf7.getValue() - buf1.getValue()) * 12) + buf8.getValue() - buf2.getValue();
                if(buf9.getValue() < buf3.getValue())
                {
                    months--;
                }
                // Keeps the whole months left after removing full years: 2020-03-20 to 2023-01-10
                // gives 34 - 1 = 33 months, so 9.
                calcDiff = months % 12;
            }
            else if(0 == ArchiveCodec.lastIndexOfText(token, new MutableString("YD")))
            {
                // The end month and day are placed in the start year, or in the next year when
                // they come earlier in the calendar. This makes the moved date fall on or after
                // the start date and within one year of it.
                if(buf8.getValue() < buf2.getValue() ||
                    (buf8.getValue() == buf2.getValue() && buf9.getValue() < buf3.getValue()))
                {
                    // Move the end date into the year after the start year.
                    buf7.setValue(buf1.getValue() + 1);
                }
                else
                {
                    // Move the end date into the start year.
                    buf7.setValue(buf1.getValue());
                }

                DateTimeValue modDate = ArchiveCodec.makeDate(
                    buf7.getValue(),
                    buf8.getValue(),
                    buf9.getValue(),
                    0,
                    0,
                    0,
                    false);

                double serialNum1b = ArchiveCodec.toSerialNumber(modDate, false);
                double serialNum2b = ArchiveCodec.toSerialNumber(date1, false);

                // modDate is created in this branch, so it is released here once its serial has
                // been taken.
                if(null != modDate) modDate.release();

                // Days from the start date to the moved end date.
                calcDiff = serialNum1b - serialNum2b;
            }
            else if(0 == ArchiveCodec.lastIndexOfText(token, new MutableString("MD")))
            {
                // A day of month that is the same or later gives the plain day difference.
                // Otherwise the days of the start month are borrowed: start day 28 in a 31-day
                // month and end day 5 gives 31 - 28 + 5 = 8.
                if (buf9.getValue() >= buf3.getValue())
                    calcDiff = (buf9.getValue() - buf3.getValue());
                else
                    calcDiff = ArchiveCodec.daysInMonth(buf2.getValue(),2011) - buf3.getValue() + buf9.getValue();
            }
            else
            {
                // Unhandled token.
                errorState.setInvalidNumber();
                result = false;
            }
        }
        return calcDiff;
    }

    /**
     * Registers DATEDIF as a date-and-time function that takes exactly three arguments and returns
     * a number.
     */
    public DateDifFunction()
    {
        super(FunctionEnums.FunctionGroup._fng_date_time,
            FunctionEnums.FunctionId._fn_date_dif,
            new MutableString("DATEDIF"),
            ValueTypes.CellType._ct_number,
            ValueTypes.DataType._dt_general,
            3,
            3,
            new MutableString("The DATEDIF() function calculates the time period or difference between two dates."));

        needsContext = true;
        argMatch = FunctionEnums.ArgMatch._faes_lookup_strict;
        setFlag(true);
    }

    @Override
    public FunctionBase newInstance()
    {
        return (new DateDifFunction());
    }

    /*
    DATEDIF(start_date, end_date, unit) returns the difference between the end date and the start date,
    where unit is one of Y, M, D, MD, YM or YD.
    */
    @Override
    public void evaluate(EvalContext context, ArrayValue args, NodeList nodes)
    {
        // getType is called on each of these without a null check, so all three positions must
        // hold an expression.
        Expression date1 = (Expression) ArchiveCodec.itemAt2(args, 0);
        Expression date2 = (Expression) ArchiveCodec.itemAt2(args, 1);
        Expression value = (Expression) ArchiveCodec.itemAt2(args, 2);

        boolean result = true;

        ErrorState errorState = new ErrorState();

        DateTimeValue dateVal1;
        DateTimeValue dateVal2;

        ValueTypes.CellType dateType1 = date1.getType(context, nodes);
        ValueTypes.CellType dateType2 = date2.getType(context, nodes);
        ValueTypes.CellType valType = value.getType(context, nodes);

        // A non-number start date keeps its own error only when it is an ErrorValueCell; any
        // other type gives invalid value. The later checks run only while result is still true, so
        // the first bad argument decides the error.
        if(dateType1 != ValueTypes.CellType._ct_number)
        {
            if(dateType1 == ValueTypes.CellType._ct_error_value)
            {
                if(date1 instanceof ErrorValueCell)
                {
                    FunctionEnums.WseResult wseError = date1.getError(context, nodes);
                    this.result = new ErrorValueCell(null, wseError);
                }
                else
                {
                    this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
                }
            }
            else
            {
                this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
            }

            result = false;
        }

        if(result)
        {
            if(dateType2 != ValueTypes.CellType._ct_number)
            {
                if(dateType2 == ValueTypes.CellType._ct_error_value)
                {
                    if(date2 instanceof ErrorValueCell)
                    {
                        FunctionEnums.WseResult wseError = date2.getError(context, nodes);
                        this.result = new ErrorValueCell(null, wseError);
                    }
                    else
                    {
                        this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
                    }
                }
                else
                {
                    this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
                }

                result = false;
            }
        }

        if(result)
        {
            // The unit must be text, so a number here is rejected as invalid value rather than
            // converted.
            if(valType != ValueTypes.CellType._ct_text)
            {
                if(valType == ValueTypes.CellType._ct_error_value)
                {
                    if(value instanceof ErrorValueCell)
                    {
                        FunctionEnums.WseResult wseError = value.getError(context, nodes);
                        this.result = new ErrorValueCell(null, wseError);
                    }
                    else
                    {
                        this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
                    }
                }
                else
                {
                    this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
                }

                result = false;
            }
        }

        if(result)
        {
            double arg1db = WorksheetFunctions.doubleValueOf(date1, context, nodes, errorState);
            double arg2db = WorksheetFunctions.doubleValueOf(date2, context, nodes, errorState);
            MutableString token = WorksheetFunctions.textValueOf(value, context, Constants.TriState._false, nodes, errorState);

            // Negative serials give invalid number before the unit is looked at.
            if((arg1db < 0) || (arg2db < 0))
            {
                this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_number);
            }
            else
            {
                // Only these six strings reach calcDiff, and any other unit gives invalid number.
                if(ArchiveCodec.equalsString(token, "Y") ||
                    ArchiveCodec.equalsString(token, "M") ||
                    ArchiveCodec.equalsString(token, "D") ||
                    ArchiveCodec.equalsString(token, "MD") ||
                    ArchiveCodec.equalsString(token, "YM") ||
                    ArchiveCodec.equalsString(token, "YD"))
                {
                    dateVal1 = ArchiveCodec.toDate(arg1db, false);
                    dateVal2 = ArchiveCodec.toDate(arg2db, false);

                    double calcDiff = calcDiff(dateVal1, dateVal2, token, errorState);

                    this.result = new NumericFormat(null, calcDiff, false);

                    // The date values made by toDate are released once calcDiff has finished with
                    // them.
                    if(null != dateVal1) dateVal1.release();
                    if(null != dateVal2) dateVal2.release();
                }
                else
                {
                    this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_number);
                }
            }

            if(null != token) token.release();
        }

        // errorState is created by this method, so it is released here on every path.
        if(null != errorState) errorState.release();
    }
}
