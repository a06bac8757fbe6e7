package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * CONCATENATE: the text values of its arguments joined in order; an error argument makes the
 * result that error.
 */
public class ConcatenateFunction extends FunctionBase {
    public ConcatenateFunction() {
        super(FunctionEnums.FunctionGroup._fng_string, FunctionEnums.FunctionId._fn_concatenate, new MutableString("CONCATENATE"), ValueTypes.CellType._ct_text, ValueTypes.DataType._dt_general, 1, Integer.MAX_VALUE, new MutableString("The CONCATENATE() function joins several text strings into one text string."));
        textResult = true;
    }

    @Override
    public FunctionBase newInstance() {
        return new ConcatenateFunction();
    }

    /** Appends the argument's text to the result built so far; an error argument gives its error. */
    @Override
    public void writeResult(EvalContext ctx, Expression arg, FormatSpec format, TextBuilder text, int index, int count, ArgList state, NodeList nodes, ErrorState err) {
        Expression node = WorksheetFunctions.dereference(arg, ctx);
        if (WorksheetFunctions.typeOfValue(node, ctx, nodes) == ValueTypes.CellType._ct_error_value) {
            err.setError(node.getError(ctx, nodes));
            return;
        }
        MutableString value = WorksheetFunctions.textValueOf(node, ctx, TriState._invalid_bool, nodes, err);
        if (value != null) {
            ArchiveCodec.append(text, value);
            value.release();
        }
    }
}
