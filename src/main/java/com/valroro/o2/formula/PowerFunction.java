package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Implements the {@code POWER(x, y)} function which returns the result of raising
 * {@code x} to the {@code y} power.
 *
 * <p>This function belongs to the "Mathematics" function group and
 * extends {@link FunctionBase} to hook into the function registry and runtime
 * evaluation pipeline.</p>
 */

public class PowerFunction extends FunctionBase
{
    /**
     * Constructs a {@code POWER} function descriptor with the standard metadata
     * (exactly two arguments, numeric return type, and English comment).
     */
	public PowerFunction()
	{
		// The two 2s are the argument-count bounds, so the parser only accepts calls with exactly
		// two operands.
		super(FunctionEnums.FunctionGroup._fng_mathematics, FunctionEnums.FunctionId._fn_power, new MutableString("POWER"), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 2, 2, new MutableString("The POWER() function returns the result of a number raised to a power."));
	}


    /**
     * Creates a fresh instance of this function for use inside the parser.
     *
     * @return a new {@code PowerFunction} instance.
     */
	@Override
	public FunctionBase newInstance()
	{ return new PowerFunction(); }

    /**
     * Evaluates {@code POWER(x, y)} by reading both arguments, validating the
     * numeric inputs, and storing the resulting value expression.
     *
     * @param ctx        runtime evaluation context that supplies worksheet data.
     * @param arguments  expression list containing the two numeric operands.
     * @param list       node list passed on to the argument evaluation.
     */
	@Override
	public void evaluate(EvalContext ctx, ArrayValue arguments,
			NodeList list)
	{
		ValueTypes.CellType ct = ValueTypes.CellType._ct_number; double x = 0.; double y = 0.;
		FunctionEnums.WseResult wse = FunctionEnums.WseResult._wse_no_error;

		ErrorState estate = new ErrorState();
		// examine argument expressions
		for (int i = 0, count = ArchiveCodec.countItems(arguments);
			 i < count; i++) {
			Expression expr = (Expression)ArchiveCodec.itemAt2(arguments, i);
			// Any non-number operand stops the scan and makes the whole call an invalid-value
			// error, so later operands are never evaluated.
			if (expr.getType(ctx, list) != ValueTypes.CellType._ct_number) {
				// data type not match
				wse = FunctionEnums.WseResult._wse_invalid_value;
				ct = ValueTypes.CellType._ct_error_value;
				break;
			}
			// Only positions 0 and 1 are read; an operand that never arrives leaves its value at
			// 0, which then goes through the zero checks below.
			if (i == 0) {
				x = WorksheetFunctions.doubleValueOf(expr, ctx, list, estate);
			}
			else if (i == 1) {
				y = WorksheetFunctions.doubleValueOf(expr, ctx, list, estate);
			}
		}
		if (wse == FunctionEnums.WseResult._wse_no_error) {
			// Both zero-base cases are caught before MathUtil.power runs. 0^0 is reported as an
			// invalid number rather than 1.
			if (x == 0. && y == 0.)
				// 0 ^ 0
				this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_number);
			else if (x == 0. && y < 0.) { // 1 / 0 ^ -y
				// A zero base with a negative exponent is a division by zero, e.g. POWER(0, -2) =
				// 1 / 0^2.
				this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_div_by_zero);
			}
			else {
				// Any result MathUtil flags as invalid is returned as an error instead of a
				// number.
				double result = MathUtil.power(x, y);
				// check error
				if (MathUtil.isInvalidNumber(result))
					this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_number);
				else
					this.result = new NumericFormat(null, result, false);
			}
		}
		else {
			this.result = new ErrorValueCell(null, wse);
		}

		// The error state is released on every path, including error results.
		if (estate != null)
			estate.release();
	}
}
