/*
 * Implements the CLEAN worksheet function. The single argument is dereferenced, read as text and
 * stripped of every character whose code is below the space character, and the remaining text
 * becomes a text constant. An argument that WorksheetFunctions.isArrayRange reports as a range
 * yields an invalid-value error cell instead.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.ArgMatch;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class CleanFunction extends FunctionBase {
    public CleanFunction() {
        super(FunctionGroup._fng_string,
            FunctionId._fn_clean,
            new MutableString("CLEAN"),
            CellType._ct_text,
            DataType._dt_general,
            1,
            1,
            new MutableString("The CLEAN() function removes non-printable characters."));
        rangeAware = true;
        argMatch = ArgMatch._faes_use;
    }

    @Override
    public FunctionBase newInstance() {
        return new CleanFunction();
    }

    @Override
    public void evaluate(EvalContext context, ArrayValue args, NodeList nodeList) {
        // The result type starts as an error and switches to text only once the argument passes
        // the range check.
        resultType = CellType._ct_error_value;
        WseResult error = WseResult._wse_invalid_value;
        Expression node = (Expression)ArchiveCodec.itemAt2(args, 0);
        if (!WorksheetFunctions.isArrayRange(node, context)) {
            Expression deref = WorksheetFunctions.dereference(node, context);
            resultType = CellType._ct_text;
            ErrorState errorState = new ErrorState();
            MutableString value = WorksheetFunctions.textValueOf(deref, context, TriState._invalid_bool, nodeList, errorState);
            TextBuilder text = ArchiveCodec.makeKeyOrNull(value, true);
            int i = ArchiveCodec.lengthOf2(text);
            // Walk backwards so removing a control character does not shift the unvisited ones
            while (--i >= 0) {
                // Codes 0 through 31 are dropped, so "a\tb\n" becomes "ab", while spaces and
                // printable characters stay.
                if (ArchiveCodec.charAt2(text, i) < ' ')
                    ArchiveCodec.deleteSpan(text, i, 1);
            }
            result = new TextConstant(null, text, false);
            // text, value and errorState are all released after the result has been built from
            // text.
            if (text != null) {
                text.release();
                text = null;
            }
            if (value != null) {
                value.release();
                value = null;
            }
            if (errorState != null) {
                errorState.release();
                errorState = null;
            }
        }
        // Reached with result still unset when the argument was a range, in which case the
        // invalid-value error cell becomes the result.
        if(result == null) {
            result = new ErrorValueCell(null, error);
        }
    }
}
