/*
 * The worksheet function FALSE, in the logical group, taking no arguments (minimum and maximum of
 * 0) and giving a logical result. evaluateLogical ignores its inputs and only writes false into
 * the result holder; createInstance returns a new instance.
 */
package com.valroro.o2.formula;

import com.valroro.text.BoolHolder;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class FalseFunction extends FunctionBase {
    // virtual
    @Override
    public FunctionBase createInstance() {
        return new FalseFunction();
    }

    // virtual
    @Override
    public void evaluateLogical(EvalContext localContext, Expression queue,
            BoolHolder result, int index, int count, ArgList errors,
            NodeList idErrors, ErrorState value) {
        // With a null holder nothing is written and no error is raised.
        if (result != null) {
            result.set(false);
        }
    }

    public FalseFunction() {
        super(FunctionDefs.FunctionGroup._fng_logical, FunctionDefs.FunctionId._fn_false,
                new MutableString("FALSE"), ValueTypes.CellType._ct_logical, ValueTypes.DataType._dt_general, 0, 0,
                new MutableString(
                        "The FALSE() function returns the logical value FALSE."));
    }
}
