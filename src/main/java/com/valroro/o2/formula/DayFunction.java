/*
 * Implements DAY. validateArgs runs a type check before evaluation, marks missing, range and
 * unparsable text-constant arguments as errors and sets the matching ErrorValueCell. evaluateDay
 * then pulls the day of the month out of a numeric date, or out of text parsed as a date, and
 * writes it into the given MutableDouble. Other inputs are reported through errorState.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.CellHolder;
import com.valroro.text.ArrayValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class DayFunction
extends FunctionBase
{
    public DayFunction()
    {
        super(FunctionEnums.FunctionGroup._fng_date_time,
            FunctionEnums.FunctionId._fn_day,
            new MutableString("DAY"),
            ValueTypes.CellType._ct_number,
            ValueTypes.DataType._dt_general,
            1,
            1,
            new MutableString("The DAY() function returns the day of the date argument."));

        needsContext = true;
    }

    @Override
    public FunctionBase newInstance()
    {
        return (new DayFunction());
    }

    /**
     * Returns the result type to use, starting from this.resultType. It becomes _ct_empty for a
     * missing argument, and _ct_error_value for a range or for a text constant that does not parse
     * as a date. Other non-number arguments pass through unchanged and are checked again in
     * evaluateDay.
     */
    @Override
    public ValueTypes.CellType validateArgs(EvalContext context, ArrayValue args, NodeList nodes, ValueTypes.Options argsCollectionType, ErrorState errorState)
    {
        ValueTypes.CellType resultType = this.resultType;

        Expression arg1 = (Expression) ArchiveCodec.itemAt2(args, 0);

        if(arg1 == null)
        {
            resultType = ValueTypes.CellType._ct_empty;
            this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_null);
        }
        else
        {
            if(arg1 instanceof RangeReference)
            {
                resultType = ValueTypes.CellType._ct_error_value;
            }
            else
            {
                if(arg1.getType(context, nodes) != ValueTypes.CellType._ct_number)
                {
                    if(arg1 instanceof TextConstant)
                    {
                        // The parsed date only proves that the text is readable, so it is released
                        // at once and the day is computed later.
                        DateTimeValue date = WorksheetFunctions.parseDate(((TextConstant) arg1).getValue(), (CellHolder) null);
                        if(date != null)
                        {
                            if(null != date) date.release();
                        }
                        else
                        {
                            resultType = ValueTypes.CellType._ct_error_value;
                        }
                    }
                }
            }

            if(resultType == ValueTypes.CellType._ct_error_value)
            {
                this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
            }
        }

        return resultType;
    }

    /**
     * Requires exactly one argument. Anything else sets invalid arguments and leaves result
     * untouched.
     */
    @Override
    public void evaluateDay(EvalContext context, Expression arg1, MutableDouble result, int dataType, int argCardinality, ArgList argList, NodeList nodes, ErrorState errorState)
    {
        if((arg1 != null) && (argCardinality == 1))
        {
            ValueTypes.CellType argType = arg1.getType(context, nodes);
            if(argType == ValueTypes.CellType._ct_number)
            {
                // A number that converts to no date writes 0 as the day rather than an error.
                DateTimeValue date = arg1.toCellValue(context, nodes, errorState);
                if(date != null)
                {
                    // A null result skips the write, but the date is still released.
                    if(result != null)
                    {
                        result.setValue(ArchiveCodec.dayOf(date, true));
                    }
                    if(null != date) date.release();
                }
                else
                {
                    if(result != null)
                    {
                        result.setValue(0.0);
                    }
                }
            }
            else
            {
                if(argType == ValueTypes.CellType._ct_text)
                {
                    DateTimeValue date = null;
                    MutableString str = arg1.evaluate(context, Constants.TriState._invalid_bool, nodes, errorState);

                    date = WorksheetFunctions.parseDate(str, (CellHolder) null);
                    // The evaluated string is released right after parsing, and only the date is
                    // kept.
                    if(null != str) str.release();
                    if(date != null)
                    {
                        if(result != null)
                        {
                            result.setValue(ArchiveCodec.dayOf(date, true));
                        }
                        if(null != date) date.release();
                    }
                    else
                    {
                        // Text that does not parse as a date is reported here as invalid
                        // arguments, while validateArgs reports a text constant like that as
                        // invalid value.
                        errorState.setInvalidArgs();
                    }
                }
                else
                {
                    errorState.setInvalidArgs();
                }
            }
        }
        else
        {
            errorState.setInvalidArgs();
        }
    }
}
