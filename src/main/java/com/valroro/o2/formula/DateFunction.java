/*
 * Implements the DATE worksheet function. evaluate reads year, month and day from three numeric
 * arguments, none of them a range, and shifts small years by 1900. It then calls serialDate, which
 * folds day and month values below 1 before building a date and converting it to a serial number.
 * A negative serial or any unusable argument ends in an ErrorValueCell.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class DateFunction
extends FunctionBase
{
    /**
     * Returns the serial number for the given parts. A day below 1 and a month below 1 are
     * accepted by moving backwards from a valid date.
     */
    public double serialDate(int year, int month, int day)
    {
        int result = 0;

        // A day below 1 becomes an offset from the first of the month: day 0 gives result -1, so
        // the serial lands on the last day of the previous month.
        if(day < 1)
        {
            result = day - 1;
            day = 1;
        }
        if(month < 1)
        {
            // Months below 1 go back into earlier years.
            //
            year = (year + (month / 12) - 1);

            // Month 0 becomes December of the previous year and month -1 becomes November of it,
            // while month -12 gives year - 2 and month 12.
            month = (month % 12) + 12;
        }

        DateTimeValue value = ArchiveCodec.makeDate(
            year,
            month,
            day,
            0,  // hour
            0,  // min
            0,  // sec
            true);

        double serial = ArchiveCodec.toSerialNumber(value, false);

        if(null != value) value.release();

        return (result + serial);
    }

    public DateFunction()
    {
        super(FunctionEnums.FunctionGroup._fng_date_time,
            FunctionEnums.FunctionId._fn_date,
            new MutableString("DATE"),
            ValueTypes.CellType._ct_number,
            ValueTypes.DataType._dt_date,
            3,
            3,
            new MutableString("The DATE() function returns the current date."));
    }

    @Override
    public FunctionBase newInstance()
    {
        return (new DateFunction());
    }

    @Override
    public ArgList createIterator(EvalContext context, ArrayValue args, int firstArgIndex)
    {
        return new DateArgList(this, args);
    }

    @Override
    public void evaluate(EvalContext context, ArrayValue args, NodeList nodes)
    {
        resultType = ValueTypes.CellType._ct_error_value;
        FunctionEnums.WseResult wseError = FunctionEnums.WseResult._wse_invalid_value;

        Expression arg1 = (Expression) ArchiveCodec.itemAt2(args, 0);
        Expression arg2 = (Expression) ArchiveCodec.itemAt2(args, 1);
        Expression arg3 = (Expression) ArchiveCodec.itemAt2(args, 2);

        // Any range argument skips straight to the invalid value error.
        if(!(arg1 instanceof RangeReference) &&
            !(arg2 instanceof RangeReference) &&
            !(arg3 instanceof RangeReference))
        {
            // A missing argument counts as the number 0.
            ValueTypes.CellType a1Type = (arg1 != null) ? arg1.getType(context, nodes) : ValueTypes.CellType._ct_number;
            ValueTypes.CellType a2Type = (arg2 != null) ? arg2.getType(context, nodes) : ValueTypes.CellType._ct_number;
            ValueTypes.CellType a3Type = (arg3 != null) ? arg3.getType(context, nodes) : ValueTypes.CellType._ct_number;
            if(a1Type == ValueTypes.CellType._ct_number &&
                a2Type == ValueTypes.CellType._ct_number &&
                a3Type == ValueTypes.CellType._ct_number)
            {
                // The cast cuts values to int, so 2020.9 reads as 2020.
                int year = (int) ((arg1 != null) ? arg1.getNumberValue(context, nodes, null) : 0);
                if(year < 1900)
                {
                    // Years below 1900 are taken as offsets from 1900.
                    //
                    year = year + 1900;
                }
                int month = (int) ((arg2 != null) ? arg2.getNumberValue(context, nodes, null) : 0);
                int day = (int) ((arg3 != null) ? arg3.getNumberValue(context, nodes, null) : 0);

                double serialDate = serialDate(year, month, day);
                if(serialDate < 0)
                {
                    wseError = FunctionEnums.WseResult._wse_invalid_number;
                }
                else
                {
                    resultType = ValueTypes.CellType._ct_number;
                    result = new NumericFormat(null, serialDate, false);
                }
            }
        }

        // result is still null when any check above failed, and wseError then holds the error to
        // report.
        if(null == result)
        {
            result = new ErrorValueCell(null, wseError);
        }
    }
}
