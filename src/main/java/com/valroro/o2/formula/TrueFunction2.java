/*
 * Implements the TRUE worksheet function: it is registered with a logical result type and zero for
 * both count arguments, and evaluate stores true whatever its arguments are.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class TrueFunction2 extends FunctionBase {
    /** Default ctor. */
    public TrueFunction2() {
        super(FunctionGroup._fng_logical,
              FunctionId._fn_true,
              new MutableString("TRUE"),
              CellType._ct_logical,
              DataType._dt_general,
              0,
              0,
              new MutableString("The TRUE() function returns the logical value TRUE."));
    }
    @Override
    public FunctionBase copy() {
        return new TrueFunction2();
    }
    @Override
    public void evaluate( EvalContext ctx, Expression expr,
                          BoolHolder result, int argIndex,
                          int nestDepth, ArgList deps,
                          NodeList calc, ErrorState errs ) {
        // A null holder is skipped; nothing else is read or changed.
        if (result != null) result.set( true );
    }
}
