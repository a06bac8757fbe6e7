/*
 * Defines MEDIAN as an aggregate over 1 to Integer.MAX_VALUE arguments. evaluate hands the work to
 * evaluateAggregate, createEvaluator supplies a NumericArrayValue, and computeResult turns a
 * NumericArrayValue's collected values into the median.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class MedianFunction extends AggregateFunction {
    public MedianFunction() {
        super(
            FunctionEnums.FunctionGroup._fng_statistics,
            FunctionEnums.FunctionId._fn_median,
            new MutableString("MEDIAN"),
            ValueTypes.CellType._ct_number,
            ValueTypes.DataType._dt_general,
            1,
            Integer.MAX_VALUE,
            new MutableString("The MEDIAN() function returns the median, or the number in the middle of a set of numbers.")
        );

        this.argMatch = FunctionEnums.ArgMatch._faes_use;
    }

    @Override
    public FunctionBase copy() {
        return new MedianFunction();
    }

    /**
     * The argErrorCode is passed straight through to the NumericArrayValue.
     */
    @Override
    public ArgList createEvaluator(EvalContext ctx, ArrayValue args, int argErrorCode) {
        return new NumericArrayValue(this, args, argErrorCode);
    }

    /**
     * Only the first count entries of values are passed to ArchiveCodec.median. The number is
     * stored in result, and the method always reports a number type.
     */
    @Override
    public ValueTypes.CellType computeResult(NumericArrayValue value) {
        double result = ArchiveCodec.median(value.values, value.count);
        this.result = new NumericFormat(null, result, false);
        return ValueTypes.CellType._ct_number;
    }

    @Override
    public void evaluate(EvalContext ctx, ArrayValue args, NodeList vars) {
        evaluateAggregate(ctx, args, vars);
    }

    /**
     * Numeric and argument problems map to the invalid-number error, and value problems to
     * invalid-value.
     */
    @Override
    public FunctionEnums.WseResult getNumericError() {
        return FunctionEnums.WseResult._wse_invalid_number;
    }

    @Override
    public FunctionEnums.WseResult getValueError() {
        return FunctionEnums.WseResult._wse_invalid_value;
    }

    @Override
    public FunctionEnums.WseResult getArgumentError() {
        return FunctionEnums.WseResult._wse_invalid_number;
    }
}
