/*
 * Evaluates the spreadsheet TEXT function. The first argument is turned into a number and
 * formatted with the pattern taken from the last argument; when it can't be used as a number, its
 * text is returned unchanged. Errors raised while reading the pattern, formatting or reading the
 * text become an ErrorValueCell in the inherited result field.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * This class represents an TEXT Function. Converts a value to text with a formatted number.
 */
public class TextFunction3 extends FunctionBase {

	public TextFunction3() {
		super(FunctionGroup._fng_string, FunctionId._fn_text, new MutableString("TEXT"), //$NON-NLS-1$
				CellType._ct_text, DataType._dt_general,
				2, 2, new MutableString("The TEXT() function converts a value to text in a specific number format.")); //$NON-NLS-1$
	}

	@Override
	public FunctionBase copy() {
		TextFunction3 f = new TextFunction3();
		return f;
	}

	@Override
	public void evaluate(EvalContext context, ArrayValue paramlist,
			NodeList node) {
		int count = ArchiveCodec.countItems(paramlist);

		// With fewer than two arguments, no result is set here.
		if (count > 1) {

			Expression exprValue = (Expression) ArchiveCodec.itemAt2(paramlist, 0);
			ErrorState state;

			// A range reference as the value argument is rejected with an invalid-value error
			// instead of being converted.
			if (exprValue instanceof RangeReference) {
				result = new ErrorValueCell(null,
						FunctionEnums.WseResult._wse_invalid_value);

			} else {

				boolean valueIsNumber = true;
				state = new ErrorState();

				CellType t = exprValue == null ? CellType._ct_empty
						: exprValue.getType(context, node);
				// Numbers, empty values and text for which WorksheetFunctions.evaluateBoolean
				// returns true take the number path; any other type is handled as text.
				if ((t == CellType._ct_text && WorksheetFunctions
						.evaluateBoolean(exprValue, context, true, node, state))
						|| (t == CellType._ct_number)
						|| (t == CellType._ct_empty)) {

					valueIsNumber = true;

				} else {
					valueIsNumber = false;
				}

				if (valueIsNumber) {

					// An empty value formats as 0.0, so an empty first argument yields the pattern
					// applied to zero.
					double doubleVal = t == CellType._ct_empty ? 0.0
							: WorksheetFunctions.doubleValueOf(exprValue,
									context, node, state);

					if (!state.hasError()) {

						// The pre-decrement makes the index count - 1, the last argument; with two
						// arguments that is index 1.
						Expression exprFormat = (Expression) ArchiveCodec
								.itemAt2(paramlist, --count);

						MutableString pattern = WorksheetFunctions
								.textValueOf(exprFormat, context,
										Constants.TriState._invalid_bool,
										node, state);

						// This local shadows the result field, hence this.result below. The
						// sheet-ready flag passed in is false when the context has no sheet.
						MutableString result = WorksheetFunctions
								.formatNumber(doubleVal, pattern,
										context.sheet != null ? context.sheet
												.isReady() : false, state,
										null, true);

						if (!state.hasError()) {
							this.result = new TextConstant(null, result, false);
						} else {
							this.result = new ErrorValueCell(null,
									state.getError());
						}

						// The pattern and the formatted string are released only after the result
						// cell has been built from them.
						if (pattern != null)
							pattern.release();

						if (result != null)
							result.release();
					}

				} else {

					MutableString ss = WorksheetFunctions.textValueOf(
							exprValue, context,
							Constants.TriState._invalid_bool, node, state);

					if (!state.hasError()) {
						result = new TextConstant(null, ss, false);
					} else {
						result = new ErrorValueCell(null, state.getError());
					}

					if (ss != null)
						ss.release();
				}

				if (state != null)
					state.release();

			}

		}
	}
}
