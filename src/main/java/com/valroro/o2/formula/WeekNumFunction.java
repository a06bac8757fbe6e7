/*
 * Defines the WEEKNUM worksheet function, which takes one or two arguments and produces a number.
 * Before evaluation, checkArgs predicts the result type: it rejects a range reference, a first
 * argument that is neither number nor text, a negative date serial, and a second argument outside
 * 1 to 2. evaluateValue then computes the week of the year from the first argument alone, and
 * evaluateError chooses between an invalid-value and an invalid-number code.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class WeekNumFunction extends FunctionBase {

	public WeekNumFunction() {
		// The arguments are group, id, name, result type and data type, then the minimum and
		// maximum argument counts 1 and 2; maxArgs is later compared with the actual count.
		super(AnchorEnums.FunctionGroup._fng_date_time, AnchorEnums.FunctionId._fn_weeknum, new MutableString("WEEKNUM"), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 1, 2, new MutableString("The WEEKNUM() function returns the week number of the year of a date."));
		isVariadic = true;
	}

	@Override
	public FunctionBase newInstance() {
		return new WeekNumFunction();
	}

	@Override
	public ValueTypes.CellType checkArgs(EvalContext cellCtx, ArrayValue args, NodeList nodes, ValueTypes.Options options, ErrorState errorState) {
		ValueTypes.CellType result = resultType;
		Expression node = (Expression)ArchiveCodec.itemAt2(args, 0);
		if (node instanceof RangeReference) {
			result = ValueTypes.CellType._ct_error_value;
		} else {
			ValueTypes.CellType t = node.getType(cellCtx, nodes);
			// Text passes this test with no further check; only numbers are tested for a negative
			// serial.
			if (t != ValueTypes.CellType._ct_number && t != ValueTypes.CellType._ct_text) {
				result = ValueTypes.CellType._ct_error_value;
			} else if (t == ValueTypes.CellType._ct_number) {
				double dateVal = WorksheetFunctions.doubleValueOf(node, cellCtx, nodes, errorState);
				if (dateVal < 0) {
					result = ValueTypes.CellType._ct_error_value;
				}
			}
			// The second argument is checked only when both are given. WEEKNUM(45000, 3) fails
			// here because 3 is above 2, and a non-number second argument fails too.
			if (t != ValueTypes.CellType._ct_error_value && ArchiveCodec.countItems2(args) == maxArgs) {
				node = (Expression)ArchiveCodec.itemAt2(args, 1);
				t = node.getType(cellCtx, nodes);
				if (t == ValueTypes.CellType._ct_number) {
					double typeVal = WorksheetFunctions.doubleValueOf(node, cellCtx, nodes, errorState);
					if (typeVal < 1 || typeVal > 2) {
						result = ValueTypes.CellType._ct_error_value;
					}
				} else {
					result = ValueTypes.CellType._ct_error_value;
				}
			}
		}
		return result;
	}

	@Override
	public void evaluateValue(EvalContext cellCtx, Expression node, MutableDouble result, int argIndex, int argCount, ArgList argList, NodeList nodes, ErrorState errorState) {
		// Only the first argument produces a value; a call for any other argIndex leaves result
		// and errorState unchanged.
		if (argIndex == 0) {
			if (node != null) {
				if (node.getType(cellCtx, nodes) == ValueTypes.CellType._ct_number) {
					DateTimeValue dateTimeValue = node.toCellValue(cellCtx, nodes, errorState);
					if (result != null) {
						// Overwrites whatever result held with the week number weekOfYear returns.
						result.setValue(ArchiveCodec.weekOfYear(dateTimeValue, true));
					}
					if (dateTimeValue != null) {
						// The DateTimeValue from toCellValue is released once the week number has
						// been read from it.
						dateTimeValue.release();
					}
				} else {
					errorState.setInvalidArgs();
				}
			} else {
				errorState.setInvalidArgs();
			}
		}
	}

	@Override
	public void evaluateError(EvalContext cellCtx, Expression node, FunctionTypes.Point2 error, int argIndex, int argCount, ArgList argList, NodeList nodes, ErrorState errorState) {
		// Starts as invalid value; only a negative numeric serial switches it to invalid number,
		// which is also recorded in errorState.
		AnchorEnums.WseResult codeVal = AnchorEnums.WseResult._wse_invalid_value;
		if (node.getType(cellCtx, nodes) == ValueTypes.CellType._ct_number) {
			double dateVal = WorksheetFunctions.doubleValueOf(node, cellCtx, nodes, errorState);
			if (dateVal < 0) {
				codeVal = AnchorEnums.WseResult._wse_invalid_number;
				errorState.setInvalidNumber();
			}
		}
		if (error != null) {
			error.setValue(codeVal);
		}
	}

}
