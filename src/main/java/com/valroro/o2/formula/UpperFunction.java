/*
 * Implements a one-argument text function that upper-cases a string. evaluate dereferences the
 * argument, evaluates it to text, upper-cases it and stores a TextConstant in result; array ranges
 * and any path that leaves result null end in an invalid-value error cell.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class UpperFunction extends FunctionBase
{

    public UpperFunction()
    {
        super(FunctionEnums.FunctionGroup._fng_string, FunctionEnums.FunctionId._fn_upper, new MutableString("UPPER"), ValueTypes.CellType._ct_text, ValueTypes.DataType._dt_general, 1, 1, new MutableString("The UPPER() function converts all the letters in a text string to upper case."));
        // Marks the result as text.
        textResult = true;
    }

    public FunctionBase duplicate()
    {
        return new UpperFunction();
    }

    public void evaluate(EvalContext context, ArrayValue args, NodeList vars)
    {
        // Starts as an error so an array-range argument, which skips the branch below, is reported
        // as an error type.
        resultType = ValueTypes.CellType._ct_error_value;
        FunctionEnums.WseResult eLastErrorCode = FunctionEnums.WseResult._wse_invalid_value;
        Expression val0 = (Expression) ArchiveCodec.itemAt2(args, 0);
        // Only a non-array argument is evaluated; exactly one argument is guaranteed by the min
        // and max of 1 passed to the constructor.
        if (!WorksheetFunctions.isArrayRange(val0, context))
        {
            resultType = ValueTypes.CellType._ct_text;
            Expression tree = WorksheetFunctions.dereference(val0, context);
            ErrorState error = new ErrorState();
            MutableString strVal;
            if (tree != null)
            {
                strVal = tree.evaluate(context, Constants.TriState._invalid_bool, vars, error);
            } else
            {
                // With no dereferenced tree, the scratch buffer from ArchiveCodec is upper-cased
                // instead.
                strVal = ArchiveCodec.getScratchBuffer();
            }
            // The upper-cased copy is passed into the TextConstant, while the evaluated string and
            // error holder are released right after.
            MutableString upper = strVal.uppercased();
            result = new TextConstant(null, upper, false);
            if (strVal != null)
            {
                strVal.release();
                strVal = null;
            }
            if (error != null)
            {
                error.release();
                error = null;
            }
        }
        // Catches the array-range case, where no text result was built.
        if (result == null)
        {
            result = new ErrorValueCell(null, eLastErrorCode);
        }

    }
}
