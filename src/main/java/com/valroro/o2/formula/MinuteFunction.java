/*
 * Implements MINUTE over one argument. checkArguments rejects a range or a non-number argument and
 * stores an invalid-value error in result. extractMinute converts a number argument to a
 * DateTimeValue and writes ArchiveCodec.minuteOf of it into the MutableDouble result.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class MinuteFunction extends FunctionBase {
    public MinuteFunction() {
        super(
            FunctionEnums.FunctionGroup._fng_date_time,
            FunctionEnums.FunctionId._fn_minute,
            new MutableString("MINUTE"),
            ValueTypes.CellType._ct_number,
            ValueTypes.DataType._dt_general,
            1,
            1,
            new MutableString("The MINUTE() function returns the minute of the date argument.")
        );

        this.rangeAware = true;
    }

    @Override
    public FunctionBase copy() {
        return new MinuteFunction();
    }

    @Override
    public ValueTypes.CellType checkArguments(EvalContext ctx, ArrayValue args, NodeList vars, ValueTypes.Options parseContext, ErrorState errors_out) {

        ValueTypes.CellType result = this.resultType;
        Expression operand = (Expression) ArchiveCodec.itemAt2(args, 0);
        if (operand instanceof RangeReference) {
            result = ValueTypes.CellType._ct_error_value;
        } else {
            // Any type other than number, text included, makes the result an error.
            ValueTypes.CellType valueType = operand.getType(ctx, vars);
            if (valueType != ValueTypes.CellType._ct_number) {
                result = ValueTypes.CellType._ct_error_value;
            }
        }

        if (result == ValueTypes.CellType._ct_error_value) {
            this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
        }
        return result;
    }

    @Override
    public void extractMinute(EvalContext ctx, Expression operand, MutableDouble result, int argIndex, int argCount, ArgList params, NodeList vars, ErrorState errors) {
        // A missing operand, or any argument count other than one, marks invalid arguments and
        // leaves result untouched.
        if (operand == null || argCount != 1) {
            errors.setInvalidArgs();
            return;
        }

        ValueTypes.CellType valueType = operand.getType(ctx, vars);
        if (valueType == ValueTypes.CellType._ct_number) {
            // The converted value is released after use, whether or not result was written.
            DateTimeValue cellValue = operand.toCellValue(ctx, vars, errors);
            if (cellValue != null) {
                // A null result skips the write, but the conversion still runs.
                if (result != null) {
                    double value = ArchiveCodec.minuteOf(cellValue, true);
                    result.setValue(value);
                }
            } else {
                // When conversion gives null, the minute is reported as 0.0.
                if (result != null) {
                    result.setValue(0.0);
                }
            }
            if (cellValue != null) {
                cellValue.release();
            }
        } else {
            // Non-number operands mark invalid arguments.
            errors.setInvalidArgs();
        }
    }
}
