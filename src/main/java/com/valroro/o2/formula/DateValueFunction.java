/*
 * Implements DATEVALUE. The single argument is rendered to text, parsed leniently as a date and
 * returned as a serial number. Empty or unparsable text gives invalid value, and a missing
 * argument gives invalid arguments.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class DateValueFunction
extends FunctionBase
{
    public DateValueFunction()
    {
        super(FunctionEnums.FunctionGroup._fng_date_time,
            FunctionEnums.FunctionId._fn_date_value,
            new MutableString("DATEVALUE"),
            ValueTypes.CellType._ct_number,
            ValueTypes.DataType._dt_general,
            1,
            1,
            new MutableString("The DATEVALUE() function converts a date string to a date serial number."));
    }

    @Override
    public FunctionBase newInstance()
    {
        return (new DateValueFunction());
    }

    /// DATEVALUE ( date_text )
    ///
    @Override
    public void evaluate(EvalContext context, ArrayValue args, NodeList nodes)
    {
        Expression arg1 = (Expression) ArchiveCodec.itemAt2(args, 0);
        if(arg1 != null)
        {
            TextBuilder str = ArchiveCodec.newStringBuilder();
            // The argument's value is written out as text so that the date parser receives a
            // string.
            WorksheetFunctions.writeFormulaValue(context, str, arg1, null, nodes, null);
            // An empty rendering is rejected before parsing and gives invalid value.
            if(!ArchiveCodec.isEmptyString((MutableString) str))
            {
                // Lenient parsing returns null for text it cannot read as a date, which leads to
                // the invalid value branch.
                DateTimeValue value = WorksheetFunctions.parseDateLenient(str, false, null);
                if(value != null)
                {
                    this.resultType = ValueTypes.CellType._ct_number;
                    this.result = new NumericFormat(null, ArchiveCodec.toSerialNumber(value, false), false);

                    if(null != value) value.release();
                }
                else
                {
                    this.resultType = ValueTypes.CellType._ct_error_value;
                    this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
                }
            }
            else
            {
                this.resultType = ValueTypes.CellType._ct_error_value;
                this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
            }

            // str is released on both branches once parsing is finished.
            if(null != str) str.release();
        }
        else
        {
            // A missing argument is reported as invalid arguments, unlike bad text, which gives
            // invalid value.
            this.resultType = ValueTypes.CellType._ct_error_value;
            this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_args);
        }
    }
}
