/*
 * Implements the CODE worksheet function: it dereferences the single argument, reads it as text
 * and returns the numeric code of its first character. A range argument, a null dereference or
 * empty text leaves result unset, and an invalid-value error cell is stored instead.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class CodeFunction extends FunctionBase {
    public CodeFunction() {
        super(FunctionGroup._fng_string,
            FunctionId._fn_code,
            new MutableString("CODE"),
            CellType._ct_number,
            DataType._dt_general,
            1,
            1,
            new MutableString("The CODE() function returns the ASCII code of the first character of the text argument."));
        rangeAware = true;
    }

    @Override
    public FunctionBase newInstance() {
        return new CodeFunction();
    }

    @Override
    public void evaluate(EvalContext context, ArrayValue args, NodeList nodeList) {
        // Starts as an error type and becomes number only when a first character is found.
        resultType = CellType._ct_error_value;
        WseResult error = WseResult._wse_invalid_value;
        Expression node = (Expression)ArchiveCodec.itemAt2(args, 0);
        if (!WorksheetFunctions.isArrayRange(node, context)) {
            Expression deref = WorksheetFunctions.dereference(node, context);
            if (deref != null) {
                ErrorState errorState = new ErrorState();
                MutableString value = WorksheetFunctions.textValueOf(deref, context, TriState._invalid_bool, nodeList, errorState);
                if (!ArchiveCodec.isEmptyString(value)) {
                    resultType = CellType._ct_number;
                    // This is the UTF-16 code unit, so it is not limited to ASCII: "Apple" gives
                    // 65 and "é" gives 233.
                    char number = ArchiveCodec.charAt2(value, 0);
                    result = new NumericFormat(null, number, false);
                }
                // value and errorState are released on every path through this branch, including
                // the empty-text case.
                if (value != null) {
                    value.release();
                    value = null;
                }
                if (errorState != null) {
                    errorState.release();
                    errorState = null;
                }
            }
        }
        if(result == null) {
            result = new ErrorValueCell(null, error);
        }
    }
}
