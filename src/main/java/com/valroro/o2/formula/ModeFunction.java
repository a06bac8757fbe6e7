/*
 * Defines MODE as an aggregate over 1 to Integer.MAX_VALUE arguments. evaluate delegates to
 * evaluateAggregate, and computeResult takes the mode of a NumericArrayValue's collected values.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class ModeFunction extends AggregateFunction {
    public ModeFunction() {
        super(
            FunctionEnums.FunctionGroup._fng_statistics,
            FunctionEnums.FunctionId._fn_mode,
            new MutableString("MODE"),
            ValueTypes.CellType._ct_number,
            ValueTypes.DataType._dt_general,
            1,
            Integer.MAX_VALUE,
            new MutableString("The MODE() function returns the most frequently occurring value of a set of numbers.")
        );

        this.argMatch = FunctionEnums.ArgMatch._faes_use;
    }

    @Override
    public FunctionBase copy() {
        return new ModeFunction();
    }

    /**
     * argErrorCode goes straight to the NumericArrayValue this method builds.
     */
    @Override
    public ArgList createEvaluator(EvalContext ctx, ArrayValue args, int argErrorCode) {
        return new NumericArrayValue(this, args, argErrorCode);
    }

    /**
     * Passes only the first count entries to ArchiveCodec.findMode, stores the number in result
     * and always reports a number type.
     */
    @Override
    public ValueTypes.CellType computeResult(NumericArrayValue value) {
        double result = ArchiveCodec.findMode(value.values, value.count);
        this.result = new NumericFormat(null, result, false);
        return ValueTypes.CellType._ct_number;
    }

    @Override
    public void evaluate(EvalContext ctx, ArrayValue args, NodeList vars) {
        evaluateAggregate(ctx, args, vars);
    }

    /**
     * Unlike MEDIAN, every error kind here, whether numeric, value or argument, maps to the
     * invalid-value error.
     */
    @Override
    public FunctionEnums.WseResult getNumericError() {
        return FunctionEnums.WseResult._wse_invalid_value;
    }

    @Override
    public FunctionEnums.WseResult getValueError() {
        return FunctionEnums.WseResult._wse_invalid_value;
    }

    @Override
    public FunctionEnums.WseResult getArgumentError() {
        return FunctionEnums.WseResult._wse_invalid_value;
    }
}
