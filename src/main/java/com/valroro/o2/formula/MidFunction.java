/*
 * Implements MID over exactly three arguments. checkArguments rejects a range as the text
 * argument, and a non-number or negative position or length, storing an invalid-value error in
 * result. applyMid branches on start (0, 1 or 2) and edits theString in place. Index 0 writes the
 * text, index 1 applies the position through prefixWith, and index 2 applies the length through
 * firstChars.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class MidFunction extends FunctionBase {
    public MidFunction() {
        super(
            FunctionEnums.FunctionGroup._fng_string,
            FunctionEnums.FunctionId._fn_mid,
            new MutableString("MID"),
            ValueTypes.CellType._ct_text,
            ValueTypes.DataType._dt_general,
            3,
            3,
            new MutableString(
                "The MID() function returns the characters from the middle of a text string, given a starting position and length."
            )
        );

        this.rangeAware = true;
    }

    @Override
    public FunctionBase copy() {
        return new MidFunction();
    }

    @Override
    public ValueTypes.CellType checkArguments(EvalContext ctx, ArrayValue args, NodeList vars, ValueTypes.Options parseContext, ErrorState errors_out) {

        ValueTypes.CellType result = this.resultType;
        Expression operand0 = (Expression) ArchiveCodec.itemAt2(args, 0);
        if (operand0 instanceof RangeReference) {
            result = ValueTypes.CellType._ct_error_value;
        } else if (ArchiveCodec.countItems2(args) == maxArgs) {
            for (int i = 1; i < maxArgs; i++) {
                Expression operand = (Expression) ArchiveCodec.itemAt2(args, i);
                ValueTypes.CellType valueType = operand.getType(ctx, vars);
                if (valueType != ValueTypes.CellType._ct_number) {
                    result = ValueTypes.CellType._ct_error_value;
                    break;
                } else {
                    double value = WorksheetFunctions.doubleValueOf(operand, ctx, vars, errors_out);
                    if (value < 0) {
                        result = ValueTypes.CellType._ct_error_value;
                        break;
                    }
                }
            }
        }

        if (result == ValueTypes.CellType._ct_error_value) {
            this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
        }
        return result;
    }

    @Override
    public void applyMid(EvalContext ctx, Expression node0, FormatSpec format, TextBuilder theString, int start, int length, ArgList params, NodeList vars, ErrorState errors) {
        double dStart = 0;

        // An array operand contributes only the element that evaluateFirst returns.
        if (node0 instanceof ArrayOperand) {
            node0 = ((ArrayOperand) node0).evaluateFirst(ctx, errors);
        }

        if (start == 0) {
            WorksheetFunctions.writeValue(node0, ctx, theString, vars, errors);
        } else if (start == 1) {
            // A null node leaves dStart at 0.
            dStart = node0 != null ? node0.getNumericValue(ctx, vars, errors) : dStart;

            // The 1-based position becomes a 0-based offset clamped at 0. A position of 3 gives 2,
            // 2.7 truncates to 2 and gives 1, and 0 gives 0.
            MutableString temp = ArchiveCodec.prefixWith(
                theString,
                MathUtil.atLeast(((int) dStart) - 1, 0)
            );
            // theString is rewritten with the helper's output and the temporary string is
            // released, so each call works on whatever earlier calls left in theString.
            ArchiveCodec.writeValue(theString, temp);
            if (temp != null) {
                temp.release();
            }

        } else if (start == 2) {

            dStart = node0 != null ? node0.getNumericValue(ctx, vars, errors) : dStart;

            // The length is truncated and clamped at 0, so 2.9 gives 2 and -1 gives 0.
            MutableString temp = ArchiveCodec.firstChars(
                theString,
                MathUtil.atLeast(((int) dStart), 0)
            );
            ArchiveCodec.writeValue(theString, temp);
            if (temp != null) {
                temp.release();
            }

        } else {
            // Any start other than 0, 1 or 2 marks invalid arguments.
            errors.setInvalidArgs();
        }

    }
}
