/*
 * Implements the worksheet T function on its single argument. An error argument passes its own
 * error through, and a text argument yields its text. Any other type yields a text result built
 * from the scratch buffer.
 */
package com.valroro.o2.formula;

/**
 * T — returns the value as text if it is text, else the empty string.
 */
public class TextFunction2 extends FunctionBase {
	public TextFunction2() {
		super(FunctionEnums.FunctionGroup._fng_general,
				FunctionEnums.FunctionId._fn_t,
				new com.valroro.text.MutableString("T"),
				ValueTypes.CellType._ct_text,
				ValueTypes.DataType._dt_general, 1, 1,
				new com.valroro.text.MutableString(
						"The T() function checks whether a value is text " +
								"and returns the text if it is and the " +
								"empty string if it is not."));
		this.volatileFlag = true;
		this.argMatch = FunctionEnums.ArgMatch._faes_use;
	}
	@Override
	public FunctionBase newInstance() {
		return new TextFunction2();
	}
	/**
	 * The argument goes through dereference before its type is read; an error type gives an
	 * ErrorValueCell that carries the argument's own error.
	 */
	@Override
	public void evaluate(EvalContext ctx,
			com.valroro.text.ArrayValue args, com.valroro.text.NodeList refs) {
		Expression a0 =
				WorksheetFunctions.dereference((Expression)
						com.valroro.datetime.ArchiveCodec.itemAt(
								args, 0), ctx);
		ValueTypes.CellType t0 =
				WorksheetFunctions.typeOfValue(a0, ctx, refs);
		if (t0 != ValueTypes.CellType._ct_error_value) {
			this.resultType = ValueTypes.CellType._ct_text;
			com.valroro.text.MutableString str;
			if (t0 == ValueTypes.CellType._ct_text) {
				// A temporary ErrorState is handed to textValueOf and disposed right after,
				// without being inspected.
				ErrorState tmp = new ErrorState();
				str = WorksheetFunctions.textValueOf(a0, ctx,
						com.valroro.datetime.Constants.TriState._invalid_bool, refs, tmp);
				if (tmp != null) {
					tmp.dispose();
				}
			} else {
				str = com.valroro.datetime.ArchiveCodec.getScratchBuffer();
			}
			// The string is disposed once the TextConstant has been built from it.
			this.result = new TextConstant(null, str, false);
			if (str != null) {
				str.dispose();
			}
		} else {
			this.resultType = ValueTypes.CellType._ct_error_value;
			FunctionEnums.WseResult t1 = a0.getError(ctx, refs);
			this.result = new ErrorValueCell(null, t1);
		}
	}
}
