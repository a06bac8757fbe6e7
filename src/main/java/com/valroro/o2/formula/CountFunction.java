/*
 * Counts arguments for COUNT, adding one for each value that is non-null, not of empty type, and
 * for which isPassing returns true when called with true.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class CountFunction extends FunctionBase {

    public CountFunction() {
        super(FunctionEnums.FunctionGroup._fng_general, FunctionEnums.FunctionId._fn_count,
                new MutableString("COUNT"), ValueTypes.CellType._ct_number,
                ValueTypes.DataType._dt_general, 1, Integer.MAX_VALUE, new MutableString(
                "The COUNT() function counts the number of values and cells referred to by the arguments."));
        argMatch = FunctionEnums.ArgMatch._faes_use;
        rangeAware = true;
    }

    @Override
    public FunctionBase newInstance() {
        return new CountFunction();
    }

    @Override
    public void accumulate(EvalContext tcell, Expression fval1, MutableDouble bat, int ncycle, int ncount, ArgList vl, NodeList parent, ErrorState terror) {
        // The checks run left to right, so a null or empty value never reaches isPassing, and a
        // null accumulator adds nothing.
        if (fval1 != null && (fval1.getType(tcell, parent) != ValueTypes.CellType._ct_empty)
                && fval1.isPassing(tcell, true, parent, terror) && bat != null) {
            bat.setValue(bat.getValue() + 1);
        }
    }

}
