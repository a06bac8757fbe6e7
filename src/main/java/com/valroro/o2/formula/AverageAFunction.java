/*
 * Defines the AVERAGEA worksheet function as an aggregate in the statistics group that yields a
 * number. Arguments are collected into a NumericArrayValue, which newArgList creates and
 * accumulate fills through evaluateAggregate. evaluate then averages the gathered values into a
 * NumericFormat held in result. Empty input and aggregate failures report division by zero, and
 * values that cannot be used as numbers report an invalid value.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class AverageAFunction extends AggregateFunction
{
    public AverageAFunction()
    {
        super(FunctionEnums.FunctionGroup._fng_statistics, FunctionEnums.FunctionId._fn_averagea, new MutableString("AVERAGEA"), CellEnums.CellType._ct_number, CellEnums.DataType._dt_general, 1, 2147483647, new MutableString("The AVERAGEA() function returns the average value of all arguments (including text)."));
        argMatch = FunctionEnums.ArgMatch._faes_use;
    }

    @Override
    public FunctionBase newInstance()
    {
        return new AverageAFunction();
    }

    @Override
    public ArgList newArgList(EvalContext cellcontext, ArrayValue arrayvalue, int i)
    {
        return new NumericArrayValue(this, arrayvalue, i);
    }

    @Override
    public CellEnums.CellType evaluate(NumericArrayValue numericarrayvalue)
    {
        // Only the first count entries of values are averaged, so the values array may be larger
        // than the data actually gathered.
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
    public boolean acceptsArgs(Expression first, Expression second, EvalContext cellcontext, NodeList nodelist, ErrorState errorstate)
    {
        boolean flag = true;
        // The second argument is evaluated as a boolean only when both arguments are text
        // constants; for any other pairing the arguments are accepted as they are.
        if ((second instanceof TextConstant) && (first instanceof TextConstant))
            flag = WorksheetFunctions.evaluateBoolean(second, cellcontext, true, nodelist, errorstate);
        return flag;
    }

    @Override
    public FunctionEnums.WseResult getAggregateError()
    {
        return FunctionEnums.WseResult._wse_div_by_zero;
    }

    @Override
    public FunctionEnums.WseResult getNonNumericError()
    {
        return FunctionEnums.WseResult._wse_invalid_value;
    }

    @Override
    public FunctionEnums.WseResult getNoDataError()
    {
        return FunctionEnums.WseResult._wse_div_by_zero;
    }
}
