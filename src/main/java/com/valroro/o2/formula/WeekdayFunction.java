/*
 * Defines the WEEKDAY worksheet function, which takes one or two arguments and produces a number.
 * checkArgs rejects the same inputs as WEEKNUM, except that the second argument may be 1 to 3.
 * Evaluation runs in argument order: argIndex 0 stores a day number in result, and argIndex 1
 * rewrites that stored number according to the type argument. The second call therefore depends on
 * the first having filled result.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class WeekdayFunction extends FunctionBase {

	public WeekdayFunction() {
		super(AnchorEnums.FunctionGroup._fng_date_time, AnchorEnums.FunctionId._fn_weekday, new MutableString("WEEKDAY"), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 1, 2, new MutableString("The WEEKDAY() function returns a number from 1 to 7 identifying the day of the week of a date."));
		isVariadic = true;
	}

	@Override
	public FunctionBase newInstance() {
		return new WeekdayFunction();
	}

	@Override
	public ValueTypes.CellType checkArgs(EvalContext cellCtx, ArrayValue args, NodeList nodes, ValueTypes.Options options, ErrorState errorState) {
		ValueTypes.CellType result = resultType;
		Expression node = (Expression)ArchiveCodec.itemAt2(args, 0);
		if (node instanceof RangeReference) {
			result = ValueTypes.CellType._ct_error_value;
		} else {
			ValueTypes.CellType t = node.getType(cellCtx, nodes);
			if (t != ValueTypes.CellType._ct_number && t != ValueTypes.CellType._ct_text) {
				result = ValueTypes.CellType._ct_error_value;
			} else if (t == ValueTypes.CellType._ct_number) {
				double dateVal = WorksheetFunctions.doubleValueOf(node, cellCtx, nodes, errorState);
				if (dateVal < 0) {
					result = ValueTypes.CellType._ct_error_value;
				}
			}
			if (t != ValueTypes.CellType._ct_error_value && ArchiveCodec.countItems2(args) == maxArgs) {
				node = (Expression)ArchiveCodec.itemAt2(args, 1);
				t = node.getType(cellCtx, nodes);
				if (t == ValueTypes.CellType._ct_number) {
					double typeVal = WorksheetFunctions.doubleValueOf(node, cellCtx, nodes, errorState);
					// Accepts types 1 to 3, one more than WEEKNUM allows; WEEKDAY(45000, 4) gets
					// the error type.
					if (typeVal < 1 || typeVal > 3) {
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
		if (argIndex == 0) {
			if (node != null) {
				if (node.getType(cellCtx, nodes) == ValueTypes.CellType._ct_number) {
					double dateVal = WorksheetFunctions.doubleValueOf(node, cellCtx, nodes, errorState);
					if (dateVal == 0.0) { // serial 0 is reported as day 7
						if (result != null) {
							result.setValue(7.0);
						}
					} else {
						// For any nonzero serial the day comes from weekdayOf applied to the
						// converted date, and the converted value is released afterward.
						DateTimeValue dateTimeValue = node.toCellValue(cellCtx, nodes, errorState);
						if (result != null) {
							result.setValue(ArchiveCodec.weekdayOf(dateTimeValue, true));
						}
						if (dateTimeValue != null) {
							dateTimeValue.release();
						}
					}
				} else {
					errorState.setInvalidArgs();
				}
			} else {
				errorState.setInvalidArgs();
			}
		} else if (argIndex == 1) {
			// The type is truncated to int, and the day is read back from result, where the
			// argIndex 0 call left it.
			int typeVal = (int) WorksheetFunctions.doubleValueOf(node, cellCtx, nodes, errorState);
			int dateVal = (int) result.getValue();
			switch (typeVal) {
			case 1:
				break;
			// Type 2 shifts down by one with wrap: a stored 1 becomes 0 and then 7, and a stored 3
			// becomes 2.
			case 2:
				dateVal -= 1;
				if (dateVal == 0) {
					dateVal = 7;
				}
				if (result != null) {
					result.setValue(dateVal);
				}
				break;
			// Type 3 shifts down by two and wraps only -1 to 6: a stored 1 becomes 6, a stored 2
			// becomes 0 and a stored 7 becomes 5.
			case 3:
				dateVal -= 2;
				if (dateVal == -1) {
					dateVal = 6;
				}
				break;
			// Any other type flags invalid arguments, and the unchanged day is still written back
			// below.
			default:
				errorState.setInvalidArgs();
				break;
			}
			// Runs for every type, so type 1 and the default case write the day back unchanged,
			// and type 2 writes the same value a second time.
			if (result != null) {
				result.setValue(dateVal);
			}
		}
	}

	@Override
	public void evaluateError(EvalContext cellCtx, Expression node, FunctionTypes.Point2 error, int argIndex, int argCount, ArgList argList, NodeList nodes, ErrorState errorState) {
		// As in WEEKNUM, only a negative numeric serial yields invalid number and also sets it on
		// errorState; every other case reports invalid value.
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
