/*
 * Defines the PI function: the constructor registers its group, id, name, number result type and
 * help text with FunctionBase, newInstance hands out a fresh copy, and evaluation writes pi into
 * the caller's result holder.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * PI: takes no arguments and returns the number pi.
 */
public class PiFunction extends FunctionBase {

    public PiFunction() {
        super(FunctionTypes.FunctionGroup._fng_mathematics,
                FunctionTypes.FunctionId._fn_pi,
                new MutableString("PI"), CellTypes.CellType._ct_number, CellTypes.DataType._dt_general, 0, 0, new MutableString("The PI() function returns the number 3.14159265358979, the mathematical constant pi.")
        );
    }

    @Override
    public FunctionBase newInstance() {
        return new PiFunction();
    }

    @Override
    public void evaluateNumber(EvalContext cf, Expression pFormula, MutableDouble dResult, int n, int nTotal, ArgList pArguments, NodeList pOperators, ErrorState es) {
        // Context, arguments and error state go unread, so every call gives the same value.
        dResult.set(Math.PI);
    }
}
