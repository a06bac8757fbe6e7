/*
 * Implements LEFT with one or two arguments. resultTypeOf checks the argument list before
 * evaluation. writeResult is called once per argument index: it writes the text for index 0 into
 * the builder, then replaces it with the leading substring once the count is known.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.Options;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class LeftFunction extends FunctionBase {
	public LeftFunction() {
		super(FunctionGroup._fng_string, FunctionId._fn_left, new MutableString("LEFT"), CellType._ct_text, DataType._dt_general, 1, 2, new MutableString("The LEFT() function returns the specified number of characters from the start of a text string."));
		acceptsArrays = true;
	}

	@Override
	public FunctionBase duplicate() {
		return new LeftFunction();
	}

	@Override
	public CellType resultTypeOf(EvalContext evalContext, ArrayValue args, NodeList argSource, Options arg_kind, ErrorState errorTracker) {
		CellType cellType = CellType._ct_text;
		// Error cases are an argument count outside minArgs..maxArgs, a range reference as the
		// text, or a second argument that is not a number or is negative.
		if (ArchiveCodec.countItems2(args) < minArgs || ArchiveCodec.countItems2(args) > maxArgs) {
			cellType = CellType._ct_error_value;
		} else if ((Expression)ArchiveCodec.itemAt2(args, 0) instanceof RangeReference) {
			cellType = CellType._ct_error_value;
		} else if (ArchiveCodec.countItems2(args) == maxArgs) {
			Expression value = (Expression)ArchiveCodec.itemAt2(args, 1);
			if (value.getType(evalContext, argSource) == CellType._ct_number) {
				double result_val = WorksheetFunctions.doubleValueOf(value, evalContext, argSource, errorTracker);
				if (result_val < 0.0) {
					cellType = CellType._ct_error_value;
				}
			} else {
				cellType = CellType._ct_error_value;
			}
		}
		// Every error case stores the same invalid-value error in result.
		if (cellType == CellType._ct_error_value) {
			result = new ErrorValueCell(null, WseResult._wse_invalid_value);
		}
		return cellType;
	}

	@Override
	public void writeResult(EvalContext context, Expression operand, FormatSpec spec, TextBuilder builder, int index, int cp_num, ArgList args, NodeList resource, ErrorState errorTracker) {
		int n = 1;
		boolean doit = true;
		// An array operand is reduced to its first element.
		if (operand instanceof ArrayOperand) {
			operand = ((ArrayOperand)operand).firstElement(context, errorTracker);
		}
		if (index == 0) {
			WorksheetFunctions.writeValue(operand, context, builder, resource, errorTracker);
			// With a single argument (cp_num 1), the substring is taken at once using the default
			// n of 1; otherwise it waits for index 1.
			doit = cp_num == 1;
		} else if (index == 1) {
			// A missing operand counts as 0. n becomes the MathUtil.compareInts result for the
			// truncated number and 0.
			double dn = operand != null ? operand.getNumericValue(context, resource, errorTracker) : 0.0;
			n = MathUtil.compareInts((int)dn, 0);
			doit = true;
		} else {
			// Any index above 1 marks the arguments invalid and writes nothing.
			errorTracker.setInvalidArgs();
			doit = false;
		}
		if (doit) {
			// The substring is taken from the builder's current text, written back through
			// ArchiveCodec.writeValue, then disposed.
			MutableString sub = ArchiveCodec.textSubstring(builder, n);
			ArchiveCodec.writeValue(builder, sub);
			if (sub != null) {
				sub.dispose();
				sub = null;
			}
		}
	}

}
