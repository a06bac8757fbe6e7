/*
 * Implements ISERR, which gives TRUE only when its one lazily evaluated argument has an error type
 * and that error is not #N/A. The flags set here mark the function as lookup-strict and
 * range-aware, and as one that propagates errors. The answer is stored as a BooleanFormat.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.ArgMatch;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;

public class IsErrFunction extends FunctionBase
{
    public IsErrFunction()
    {
        super(FunctionGroup._fng_general, FunctionId._fn_is_err,
                new MutableString("ISERR"), CellType._ct_logical,
                DataType._dt_general, 1, 1,
                new MutableString("The ISERR() function returns TRUE if the argument is an error other than #N/A and FALSE otherwise."));
        this.lazyArgs = true;
        this.argMatch = ArgMatch._faes_lookup_strict;
        this.rangeAware = true;
        this.propagatesErrors = true;
    }

    @Override
    public FunctionBase duplicate()
    {
        return new IsErrFunction();
    }

    @Override
    public void evaluate(EvalContext context, ArrayValue args, NodeList token)
    {
        // A missing argument, or any argument of a non-error type, leaves FALSE.
        boolean evaluate = false;
        Expression hasError = (Expression) ArchiveCodec.itemAt(args, 0);
        if (hasError != null && hasError.getType(context, token) == CellType._ct_error_value)
        {
            WseResult error = hasError.getError(context, token);
            // Only _wse_n_a is excluded, so for example a #DIV/0! style error gives TRUE while
            // #N/A gives FALSE.
            evaluate = error != WseResult._wse_n_a;
        }
        this.result = new BooleanFormat(null, evaluate, false);
    }
}
