/*
 * Implements TRUNC: a number and a digit count are dereferenced, checked and combined into a value
 * cut toward zero at that decimal position, which is stored in the inherited result. Any failed
 * check leaves an invalid-value error cell, and returnType follows whichever cell was stored.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class TruncFunction extends FunctionBase {
    /** Default ctor. */
    public TruncFunction() {
        super(FunctionGroup._fng_mathematics,
              FunctionId._fn_trunc,
              new MutableString("TRUNC"),
              CellType._ct_number,
              DataType._dt_general,
              1,
              2,
              new MutableString("The TRUNC() function converts a number to an integer"
                                + " by removing the decimal (fractional) part."));

        acceptsArrays = true;
    }
    @Override
    public FunctionBase copy() {
        return new TruncFunction();
    }
    @Override
    public void evaluate( EvalContext ctx, ArrayValue opnds,
                           NodeList calc ) {
        WseResult err  = WseResult._wse_invalid_value;
        Expression expr;
        Expression numDigs;

        // We don't allow arrays.
        expr    = (Expression)ArchiveCodec.itemAt2( opnds, 0 );
        numDigs = (Expression)ArchiveCodec.itemAt( opnds, 1 );
        // Neither operand may be an array range; otherwise the numeric branch is skipped and the
        // error cell is used.
        if ((!WorksheetFunctions.isArrayRange( expr, ctx))
            && !WorksheetFunctions.isArrayRange( numDigs, ctx)) {
            expr    = WorksheetFunctions.dereference( expr, ctx );
            numDigs = WorksheetFunctions.dereference( numDigs, ctx );
            ErrorState errs = new ErrorState();
            // Both operands must pass the evaluateBoolean check before either is converted to a
            // number.
            if ( WorksheetFunctions.evaluateBoolean( expr, ctx, true, calc, errs )
                 && WorksheetFunctions.evaluateBoolean( numDigs, ctx, true, calc, errs ) ) {
                double fpVal = WorksheetFunctions.doubleValueOf(expr,ctx,calc,errs);
                // The digit count is cut to an int first, so 1.9 digits act as 1. Negative counts
                // also work: 1234 with -2 digits gives scale 0.01, then 12.34, then 12, then 1200.
                double scale = MathUtil.power(10.0, (int)WorksheetFunctions.doubleValueOf(numDigs, ctx, calc,errs));
                // Example: 3.14159 with 2 digits gives scale 100, then 314.159, the long cast
                // gives 314, and the result is 3.14. Casting to long cuts toward zero, so -2.7
                // with 0 digits gives -2. Products beyond the long range are already whole, so the value is kept.
                result = new NumericFormat(null,
                        Math.abs(fpVal * scale) < Long.MAX_VALUE ? (long)(fpVal * scale) / scale : fpVal, false);
            }
            if (errs != null) errs.release();
        }
        if (null == result) {
            result = new ErrorValueCell(null, err);
        }
        // Taken from whichever cell was stored, numeric or error.
        this.returnType = result.getType( ctx, calc );
    }
}
