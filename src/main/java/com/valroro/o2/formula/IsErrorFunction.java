package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.ArgMatch;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.datetime.ArchiveCodec;

public class IsErrorFunction extends FunctionBase
{
    public IsErrorFunction()
    {
        super(FunctionGroup._fng_general, FunctionId._fn_is_error,
                new MutableString("ISERROR"), CellType._ct_logical,
                DataType._dt_general, 1, 1,
                new MutableString("The ISERROR() function returns TRUE if the argument is an error and FALSE otherwise."));
        this.lazyArgs = true;
        this.argMatch = ArgMatch._faes_lookup_strict;
        this.rangeAware = true;
        this.propagatesErrors = true;
    }

    @Override
    public FunctionBase duplicate()
    {
        return new IsErrorFunction();
    }

    /**
     * A resolved reference is replaced by the target cell's content node before the check. An
     * unresolved reference keeps the reference node itself, which gives FALSE for an empty cell
     * and TRUE for an invalid reference.
     */
    @Override
    public void evaluate(EvalContext context, ArrayValue args, NodeList token)
    {
        boolean evaluate = false;
        Expression hasError = (Expression) ArchiveCodec.itemAt(args, 0);
        if (hasError != null)
        {
            boolean b = hasError instanceof CellRefEval;
            if (b)
            {
                CellRefEval cellRef = (CellRefEval)hasError;
                ErrorState state = null;
                FormulaCell3 cell = cellRef.findTarget(context, state);
                if (cell != null)
                {
                    hasError = cell.getContentNode();
                }
            }
            // Tests the evaluated type, so an expression or formula that gives an error counts. A
            // missing argument gives FALSE.
            evaluate =  hasError.getType(context, token) == CellType._ct_error_value;
        }
        this.result  = new BooleanFormat(null, evaluate, false);
    }
}
