/*
 * Implements ISBLANK, which returns a logical result for one lazily evaluated, range-aware
 * argument. A cell reference is resolved to its target cell, which counts as blank only when it
 * has no text and no content. Any other argument is judged by its evaluated type, text types by
 * their root evaluator's text and content. The answer always ends up in a BooleanFormat.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.ArgMatch;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.datetime.Constants.TriState;
import com.valroro.datetime.ArchiveCodec;

public class IsBlankFunction extends FunctionBase
{
    public IsBlankFunction()
    {
        super(FunctionGroup._fng_general, FunctionId._fn_is_blank,
                new MutableString("ISBLANK"), CellType._ct_logical,
                DataType._dt_general, 1, 1,
                new MutableString("The ISBLANK() function returns TRUE if the reference is to an empty cell and FALSE otherwise."));
        this.lazyArgs = true;
        this.argMatch = ArgMatch._faes_lookup_strict;
        this.rangeAware = true;
    }

    @Override
    public FunctionBase duplicate()
    {
        return new IsBlankFunction();
    }

    @Override
    public void evaluate(EvalContext context, ArrayValue args, NodeList token)
    {
        // Starts true, so a missing argument or an unresolved reference gives TRUE.
        boolean evaluate = true;
        Expression hasValue =  (Expression) ArchiveCodec.itemAt(args, 0);
        if (hasValue != null)
        {
            boolean b = hasValue instanceof CellRefEval;
            if (b)
            {
                CellRefEval cellRef = (CellRefEval)hasValue;
                // The ErrorState passed to findTarget is null.
                ErrorState state = null;
                FormulaCell3 cell = cellRef.findTarget(context, state);
                // When the target cell is not found, evaluate keeps its initial TRUE.
                if (cell != null)
                {
                    MutableString text = WorksheetFunctions.textValueOf(hasValue, context, TriState._false, token, null);
                    // Both conditions must hold: the text must be null or empty, and the cell must
                    // report no content. A cell whose text is empty but which has content gives
                    // FALSE.
                    evaluate =  (text == null || text.length() <= 0) && (cell != null && !cell.hasContent());
                    if (text != null)
                    {
                        text.release();
                    }
                }
            }
            else
            {
                CellType type = hasValue.getType(context, token);
                // A text-typed expression is checked through its root evaluator cell. With no such
                // cell, the result stays TRUE.
                if (type == CellType._ct_text)
                {
                    FormulaCell3 cell = hasValue.getRootEvaluator();
                    if (cell != null)
                    {
                        MutableString text = WorksheetFunctions.textValueOf(hasValue, context, TriState._false, token, null);
                        // This is the same test as the reference branch written as a negation: any
                        // text, or any content, gives FALSE.
                        evaluate = !((text != null && (text.length() > 0)) || cell.hasContent());
                        if (text != null)
                        {
                            text.release();
                        }
                    }
                }
                else if (type != CellType._ct_empty)
                {
                    evaluate = false;
                }
            }
        }
        this.result = new BooleanFormat(null, evaluate, false);
    }
}
