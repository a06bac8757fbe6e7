/*
 * Implements the spreadsheet INT function, which takes exactly one lazily evaluated argument. A
 * non-range argument is dereferenced, and if evaluateBoolean accepts it, its numeric value is
 * floored into a NumericFormat result. When no result has been set, an invalid-value error cell
 * becomes the result, and resultType always follows whichever result was stored.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;

public class IntFunction extends FunctionBase
{
    public IntFunction()
    {
        super(FunctionGroup._fng_mathematics, FunctionId._fn_int,
                new MutableString("INT"), CellType._ct_number,
                DataType._dt_general, 1, 1,
                new MutableString("The INT() function rounds a number down to the nearest integer."));
        this.lazyArgs = true;
    }

    @Override
    public FunctionBase duplicate()
    {
        return new IntFunction();
    }

    @Override
    public void evaluate(EvalContext context, ArrayValue args, NodeList token)
    {
        // Only one error kind is produced, whatever made the evaluation fail.
        WseResult error = WseResult._wse_invalid_value;
        Expression arg = (Expression)ArchiveCodec.itemAt(args, 0);
        // A range or array argument is never evaluated here; when result is still null it ends as
        // the invalid-value error below.
        if (!WorksheetFunctions.isArrayRange(arg, context))
        {
            arg = WorksheetFunctions.dereference(arg, context);
            ErrorState state = new ErrorState();
            // The floored number is stored only when evaluateBoolean returns true. For example, an
            // argument of 3.7 gives 3.
            if (WorksheetFunctions.evaluateBoolean(arg, context, true, token, state))
            {
                double d = MathUtil.floor(WorksheetFunctions.doubleValueOf(arg, context, token, state));
                this.result = new NumericFormat(null, d, false);
            }
            if (state != null)
            {
                state.release();
            }
        }
        // This covers both a range argument and a rejected evaluation.
        if (result == null)
        {
            result = new ErrorValueCell(null, error);
        }
        // resultType is read from the stored result, so it is a number type on success and an
        // error type otherwise.
        this.resultType = result.getType(context, token);
    }
}
