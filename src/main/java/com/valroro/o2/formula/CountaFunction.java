/*
 * Counts non-empty arguments for COUNTA, adding one to the running total for each value whose type
 * is not empty, whatever that type is.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class CountaFunction extends FunctionBase {


    public CountaFunction() {
        super(FunctionEnums.FunctionGroup._fng_general, FunctionEnums.FunctionId._fn_counta,
                new MutableString("COUNTA"), ValueTypes.CellType._ct_number,
                ValueTypes.DataType._dt_general, 1, Integer.MAX_VALUE,
                new MutableString("The COUNTA() function returns the nummber of non-empty arguments."));
        argMatch = FunctionEnums.ArgMatch._faes_use;
        rangeAware = true;
    }

    @Override
    public FunctionBase newInstance() {
        return new CountaFunction();
    }

    @Override
    public void accumulate(EvalContext cctx, Expression pval, MutableDouble bat, int ncycle, int ncount, ArgList vl, NodeList parent, ErrorState terror) {
        // Unlike COUNT there is no isPassing check, so any non-empty type counts; a null value or
        // a null accumulator adds nothing.
        if (pval != null && (pval.getType(cctx, parent) != ValueTypes.CellType._ct_empty) && bat != null) {
            bat.setValue(bat.getValue() + 1);
        }
    }

}
