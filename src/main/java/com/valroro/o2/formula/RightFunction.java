/*
 * Implements the RIGHT text function with one or two arguments. evaluateType checks the operands
 * first and, when the call cannot succeed, stores an invalid-value error cell as the result. apply
 * is then called once per argument. It builds the text from argument 0 and cuts the text down to
 * its last characters once the count is known.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.CellEnums.Options;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;

public class RightFunction extends FunctionBase {
    public RightFunction() {
        super(FunctionGroup._fng_string, FunctionId._fn_right, new MutableString("RIGHT"), CellType._ct_text, DataType._dt_general, 1, 2, new MutableString("The RIGHT() function returns the specified number of characters from the end of a text string."));
        this.hasOptionalArgs = true;
    }
    @Override
    public FunctionBase copy() {
        return new RightFunction();
    }
    /**
     * A range as the first operand, or a second operand that is not a number or is below zero,
     * makes the type an error; for example, a count of -1 does.
     */
    @Override
    public CellType evaluateType(EvalContext esvCtx, ArrayValue operandStack, NodeList argList, Options format, ErrorState errorState) {
        CellType evalType = this.returnType;
        Expression firstArg = (Expression) ArchiveCodec.elementAt(operandStack, 0);
        if (firstArg instanceof RangeReference) {
            evalType = CellType._ct_error_value;
        }
        else {
            if (ArchiveCodec.size(operandStack) == this.maxArgs) {
                Expression numArg = (Expression) ArchiveCodec.elementAt(operandStack, 1);
                if (numArg.getType(esvCtx, argList) == CellType._ct_number) {
                    if (WorksheetFunctions.toNumber(numArg, esvCtx, argList, errorState) < 0.0) {
                        evalType = CellType._ct_error_value;
                    }
                }
                else {
                    evalType = CellType._ct_error_value;
                }
            }
        }
        if (evalType == CellType._ct_error_value) {
            this.result = new ErrorValueCell(null, WseResult._wse_invalid_value);
        }
        return evalType;
    }
    @Override
    public void apply(EvalContext esvCtx, Expression expr, FormatSpec format, TextBuilder results, int exprNum, int totalExprNum, ArgList opStack, NodeList errNodeList, ErrorState errorState) {
        // Trimming runs once the argument that completes the call arrives: argument 0 when it is
        // the only one, otherwise argument 1.
        boolean sStrDone = true;
        if (expr instanceof ArrayOperand) {
            expr = ((ArrayOperand) expr).resolve(esvCtx, errorState);
        }
        int characterCount;
        if (exprNum == 0) {
            WorksheetFunctions.toText(expr, esvCtx, results, errNodeList, errorState);
            // with only the text argument one character is kept
            characterCount = 1;
            if (totalExprNum != 1) {
                sStrDone = false;
            }
        }
        else {
            if (exprNum == 1) {
                // The count is cast to int, so 2.9 becomes 2; negatives become 0, and a null
                // argument counts as 0.
                characterCount = MathUtil.max((int)(expr != null ? expr.evaluateNumber(esvCtx, errNodeList, errorState) : 0.0), 0);
            }
            else {
                // A third or later argument marks an error and leaves the text unchanged.
                errorState.markError();
                characterCount = 1;
                sStrDone = false;
            }
        }
        if (sStrDone) {
            int len = ArchiveCodec.length((MutableString) results);
            // Example: "spreadsheet" has 11 characters, so a count of 5 gives start 6 and keeps
            // "sheet", while a count of 20 gives start 0 and keeps the whole text.
            int deltaCharacterCount = characterCount < len ? len - characterCount : 0;
            MutableString removed = ArchiveCodec.substring(results, deltaCharacterCount);
            ArchiveCodec.setText(results, removed);
            // The temporary substring is disposed once setText has placed its text in results.
            if (removed != null) {
                removed.dispose();
            }
        }
    }
}
