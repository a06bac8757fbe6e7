package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * AVERAGE: the mean of the numbers among the arguments. Unlike AVERAGEA, text and logical cells of
 * a range are skipped; with no number at all the result is a division by zero.
 */
public class AverageFunction extends AggregateFunction
{
    public AverageFunction()
    {
        super(FunctionEnums.FunctionGroup._fng_statistics, FunctionEnums.FunctionId._fn_average, new MutableString("AVERAGE"), CellEnums.CellType._ct_number, CellEnums.DataType._dt_general, 1, 2147483647, new MutableString("The AVERAGE() function returns the average (arithmetic mean) of the numbers among the arguments."));
        argMatch = FunctionEnums.ArgMatch._faes_use;
    }

    @Override
    public FunctionBase newInstance()
    {
        return new AverageFunction();
    }

    @Override
    public CellEnums.CellType evaluate(NumericArrayValue numericarrayvalue)
    {
        if (numericarrayvalue.count == 0)
        {
            result = new ErrorValueCell(null, getNoDataError());
            return CellEnums.CellType._ct_error_value;
        }
        double d = ArchiveCodec.average(numericarrayvalue.values, numericarrayvalue.count);
        result = new NumericFormat(null, d, false);
        return CellEnums.CellType._ct_number;
    }

    @Override
    public void accumulate(EvalContext cellcontext, ArrayValue arrayvalue, NodeList nodelist)
    {
        evaluateAggregate(cellcontext, arrayvalue, nodelist);
    }

    @Override
    public FunctionEnums.WseResult getNoDataError()
    {
        return FunctionEnums.WseResult._wse_div_by_zero;
    }
}
