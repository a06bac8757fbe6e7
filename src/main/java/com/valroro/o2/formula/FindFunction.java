/*
 * Implements the FIND worksheet function, which takes two or three arguments. It returns the
 * 1-based position of one text inside another, or an invalid-value error when an argument is an
 * array range, the start position is out of range, or no match is found. The numeric result is
 * stored in result with resultType set to number.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class FindFunction extends FunctionBase {
    public FindFunction() {
        super(FunctionEnums.FunctionGroup._fng_string, FunctionEnums.FunctionId._fn_find, new MutableString("FIND"), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 2, 3, new MutableString("The FIND() function returns the starting position of one text string within another. FIND() is case sensitive."));
        this.lookupEnabled = true;
        this.argMatch = FunctionEnums.ArgMatch._faes_lookup_strict;
    }

    @Override
    public FunctionBase newInstance() {
        return new FindFunction();
    }

    @Override
    public void evaluate(EvalContext ctx, ArrayValue args, NodeList values) {
        // The result type starts as an error and changes to number only when a match is found.
        this.resultType = ValueTypes.CellType._ct_error_value;
        FunctionEnums.WseResult error = FunctionEnums.WseResult._wse_invalid_value;

        Expression findArg = (Expression) ArchiveCodec.itemAt2(args, 0);
        if (!WorksheetFunctions.isArrayRange(findArg, ctx)) {
            Expression findExpr = WorksheetFunctions.dereference(findArg, ctx);
            Expression withinArg = (Expression) ArchiveCodec.itemAt2(args, 1);
            if (!WorksheetFunctions.isArrayRange(withinArg, ctx)) {
                Expression withinExpr = WorksheetFunctions.dereference(withinArg, ctx);
                Expression startArg = (Expression) ArchiveCodec.itemAt(args, 2);
                ErrorState errorState = new ErrorState();
                // The optional start argument must pass evaluateBoolean before either text is
                // read; otherwise evaluation falls through to the error result.
                if (WorksheetFunctions.evaluateBoolean(startArg, ctx, true, values, errorState)) {
                    MutableString findText = WorksheetFunctions.textValueOf(findExpr, ctx, Constants.TriState._invalid_bool, values, errorState);
                    MutableString withinText = WorksheetFunctions.textValueOf(withinExpr, ctx, Constants.TriState._invalid_bool, values, errorState);
                    // With no start argument the search starts at position 1.
                    int start = (int) (startArg != null ? startArg.getNumericValue(ctx, values, errorState) : 1.0);

                    // the optional start position is 1-based and must lie within the text
                    if (startArg == null || start >= 1 && start <= ArchiveCodec.lengthOf2(withinText)) {
                        // The 1-based start becomes a 0-based search index, and a found index is
                        // turned back into 1-based; for example, a match at index 2 returns 3.
                        int position = ArchiveCodec.findTextPosition(withinText, findText, start - 1);
                        if (position != -1) {
                            this.resultType = ValueTypes.CellType._ct_number;
                            position++;
                            this.result = new NumericFormat(null, position, false);
                        }
                    }
                    if (findText != null) {
                        findText.release();
                    }
                    if (withinText != null) {
                        withinText.release();
                    }
                }
                if (errorState != null) {
                    errorState.release();
                }
            }
        }

        // Any path that did not store a number ends with an invalid-value error cell.
        if (this.result == null) {
            this.result = new ErrorValueCell(null, error);
        }
    }
}
