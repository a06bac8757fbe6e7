/*
 * Implements the EOMONTH worksheet function, which is registered in the date/time group with a
 * number result, two arguments and the volatile flag. evaluate rejects range references and checks
 * both argument types. When both are numbers, it turns the start serial into a date and calls
 * computeEomonth, which shifts the date by whole months, takes the last day of the resulting month
 * and returns its serial number. An argument that is an error yields that error; other non-number
 * arguments yield an invalid-value error. The outcome is stored in the inherited result field, and
 * one ErrorState per call is released before evaluate returns.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class EomonthFunction extends FunctionBase
{
    public EomonthFunction()
    {
        super(
            FunctionEnums.FunctionGroup._fng_date_time,
            FunctionEnums.FunctionId._fn_eomonth,
            new MutableString("EOMONTH"),
            ValueTypes.CellType._ct_number,
            ValueTypes.DataType._dt_general,
            2,
            2,
            new MutableString("The EOMONTH() function returns the serial number for the last day of the month that is a specified number of months before or after start_date. Use EOMONTH to calculate maturity dates or due dates that fall on the last day of the month."));

        this.volatileFlag = true;
        setVolatile(true);
    }

    /**
     * Returns 0.0 without computing a serial when error_state already holds an error; a negative
     * serial flags an invalid value but is still returned.
     */
    public double computeEomonth(DateTimeValue value, int adjust_months, ErrorState error_state)
    {
        double result = 0.0;

        ByteBuf yr = new ByteBuf(0);
        ByteBuf mon = new ByteBuf(0);
        ByteBuf day = new ByteBuf(0);

        // Only year, month and day are used; the other three holders are discarded.
        ArchiveCodec.readDateParts(value, yr, mon, day, new ByteBuf(0), new ByteBuf(0), new ByteBuf(0), true);

        // Java's / and % truncate toward zero, so -14 months gives -1 year and -2 months. Starting
        // from January 2024, month becomes -1 and is corrected below to November 2022.
        yr.set(yr.get() + adjust_months / 12);
        // Month starts at 1..12 and the remainder is within ±11, so month lands in -10..23 and one
        // correction step below is enough.
        mon.set(mon.get() + adjust_months % 12);

        // Adjust year/month part if necessary
        if (mon.get() > 12)
        {
            // E.g. November plus 3 months gives 14, which becomes February of the next year.
            yr.set(yr.get() + 1);
            mon.set(mon.get() - 12);
        }
        else if (mon.get() <= 0)
        {
            // E.g. month -1 becomes 11 of the previous year; month 0 becomes December.
            yr.set(yr.get() - 1);
            mon.set(mon.get() + 12);
        }

        // Get the last day of the month
        day.set(ArchiveCodec.daysInMonth(mon.get(), yr.get()));

        // Construct date
        DateTimeValue new_time = ArchiveCodec.makeDate(yr.get(), mon.get(), day.get(), 0, 0, 0, false);

        // Get the serial number of the parameter
        if (error_state.hasError() == false)
        {
            // Compute serial number
            result = ArchiveCodec.toSerialNumber(new_time, false);

            if (result < 0.0)
            {
                error_state.setInvalidValue();
            }
        }

		// Released after the serial is read, on both the error and the success path.
		if (new_time != null) new_time.release();

        return result;
    }

    @Override
    public FunctionBase newInstance()
    {
        return new EomonthFunction();
    }

    @Override
    public void evaluate(EvalContext context, ArrayValue arguments, NodeList extra)
    {
        // Arguments are taken by position: the start date first, then the month offset.
        Expression start_expression = (Expression)ArchiveCodec.itemAt2(arguments, 0);
        Expression adjust_months_expression = (Expression)ArchiveCodec.itemAt2(arguments, 1);

        ErrorState error_state = new ErrorState();

        ValueTypes.CellType cell_type1 = ValueTypes.CellType._ct_number;
        ValueTypes.CellType cell_type2 = ValueTypes.CellType._ct_number;

        // Range references are rejected before any type checks, with an invalid-value error.
        if (
            (start_expression instanceof RangeReference) ||
            (adjust_months_expression instanceof RangeReference))
        {
            result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
            // Released here because this early return skips the release at the end of the method.
            if (error_state != null) error_state.release();
            return;
        }

        cell_type1 = start_expression.getType(context, extra);
        cell_type2 = adjust_months_expression.getType(context, extra);

        // Check for errors
        if (
            (cell_type1 == ValueTypes.CellType._ct_number) &&
            (cell_type2 == ValueTypes.CellType._ct_number))
        {
            // Get parameters
            double start_time = 0.0;
            int adjust_months = 0;

            start_time = WorksheetFunctions.doubleValueOf(start_expression, context, extra, error_state);
            // The offset is truncated toward zero, so 2.9 becomes 2 and -1.5 becomes -1.
            adjust_months = (int)WorksheetFunctions.doubleValueOf(adjust_months_expression, context, extra, error_state);

            // Get the serial number of the parameter
            if (start_time < 0.0)
            {
                // Serials below zero do not map to a date and are reported as invalid numbers.
                result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_number);
            }
            else
            {
                double date_result = 0.0;
                DateTimeValue date_value = ArchiveCodec.toDate(start_time, false);
                date_result = computeEomonth(date_value, adjust_months, error_state);

                // computeEomonth signals a bad resulting date with a negative serial, which is
                // turned into an invalid-number error here.
                if (date_result < 0.0)
                {
                    result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_number);
                }
                else
                {
                    // A successful result is the plain serial number of the month's last day.
                    result = new NumericFormat(null, date_result, false);
                }

                if (date_value != null) date_value.release();
            }
        }
        else if (cell_type1 == ValueTypes.CellType._ct_error_value)
        {
            // Return parameter error
            result = new ErrorValueCell(null, start_expression.getError(context, extra));
        }
        else if (cell_type1 != ValueTypes.CellType._ct_number)
        {
            // Return invalid value error
            result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
        }
        else if (cell_type2 == ValueTypes.CellType._ct_error_value)
        {
            if (cell_type1 == ValueTypes.CellType._ct_number)
            {
                // Check for invalid value
                double start_time = 0.0;
                // A negative start date takes precedence over the error carried by the month
                // argument.
                start_time = WorksheetFunctions.doubleValueOf(start_expression, context, extra, error_state);
                if (start_time < 0.0)
                {
                    result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_number);
                }
            }

            // Return parameter error
            if (result == null)
            {
                // Reached when the start date was acceptable, so the month argument's own error is
                // returned.
                result = new ErrorValueCell(null, adjust_months_expression.getError(context, extra));
            }
        }
        else if (cell_type2 != ValueTypes.CellType._ct_number)
        {
            // Return invalid value error
            result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
        }

		// Released on every path except the range-reference return, which releases it itself.
		if (error_state != null) error_state.release();
    }
}
