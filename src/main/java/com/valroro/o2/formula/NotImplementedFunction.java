/*
 * Stands in for a worksheet function with no implementation, under any id and name, and accepts
 * from zero up to Integer.MAX_VALUE arguments. Each evaluate variant only calls setName on the
 * ErrorState and leaves result untouched, so any call yields a name error.
 */
package com.valroro.o2.formula;

import com.valroro.text.BoolHolder;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class NotImplementedFunction extends FunctionBase
{

    public NotImplementedFunction(FunctionEnums.FunctionId id, MutableString name)
    {
        super(FunctionEnums.FunctionGroup._fng_not_implemented, id, name, ValueTypes.CellType._ct_invalid, ValueTypes.DataType._dt_general, 0, Integer.MAX_VALUE, new MutableString("NOT IMPLEMENTED"));

    }

    public FunctionBase duplicate()
    {
        // The copy keeps the same id and name, so a duplicated placeholder reports the same
        // function.
        return new NotImplementedFunction(functionId, name);
    }

    public void evaluateBoolean(EvalContext cellContext, Expression parsetree, BoolHolder result, int col, int row, ArgList args, NodeList vars, ErrorState error)
    {
        error.setName();
    }

    public void evaluateNumber(EvalContext cellContext, Expression parsetree, MutableDouble result, int col, int row, ArgList args, NodeList vars, ErrorState error)
    {
        error.setName();
    }

    public void evaluateFormatted(EvalContext cellContext, Expression parsetree, FormatSpec result, TextBuilder style, int col, int row, ArgList args, NodeList vars, ErrorState error)
    {
        error.setName();
    }
}
