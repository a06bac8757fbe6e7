/*
 * Serves twelve one-operand worksheet functions from a single class, with the FunctionId given at
 * construction choosing the name, the description and the computation in each switch. resultType
 * and evaluateStatus vet the first operand the same way: an array range, or text that fails the
 * evaluateBoolean check, is a value error, and a number outside the function's domain is rejected
 * through isInDomain. evaluate then converts the operand to a double and stores the computed value
 * in the caller's holder.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.CellEnums.Options;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.Point2;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class TrigFunction extends FunctionBase {

	public TrigFunction(FunctionId id) {
		// No name or description is passed up; the switch below sets both for the twelve ids it
		// knows.
		super(FunctionGroup._fng_trignometry, id, null, CellType._ct_number, DataType._dt_general, 1, 1, null);
		switch (id) {
		case _fn_sin:
			setName(new MutableString("SIN"));
			setDescription(new MutableString(
					"The SIN() function returns the sine of the degree angle argument."));
			break;
		case _fn_cos:
			setName(new MutableString("COS"));
			setDescription(new MutableString(
					"The COS() function returns the cosine of the degree angle argument."));
			break;
		case _fn_tan:
			setName(new MutableString("TAN"));
			setDescription(new MutableString(
					"The TAN() function returns the tangent of the degree angle argument."));
			break;
		case _fn_asin:
			setName(new MutableString("ASIN"));
			setDescription(new MutableString(
					"The ASIN() function returns the arcsine of a number in radians in the range -PI/2 to PI/2."));
			break;
		case _fn_acos:
			setName(new MutableString("ACOS"));
			setDescription(new MutableString(
					"The ACOS() function returns the arccosine of a number in radians in the range 0 to PI."));
			break;
		case _fn_atan:
			setName(new MutableString("ATAN"));
			setDescription(new MutableString(
					"The ATAN() function returns the arctangent of a number in radians in the range -PI/2 to PI/2."));
			break;
		case _fn_sinh:
			setName(new MutableString("SINH"));
			setDescription(new MutableString(
					"The SINH() function returns the hyperbolic sine of a number."));
			break;
		case _fn_cosh:
			setName(new MutableString("COSH"));
			setDescription(new MutableString(
					"The COSH() function returns the hyperbolic cosine of a number."));
			break;
		case _fn_tanh:
			setName(new MutableString("TANH"));
			setDescription(new MutableString(
					"The TANH() function returns the hyperbolic tangent of a number."));
			break;
		case _fn_asinh:
			setName(new MutableString("ASINH"));
			setDescription(new MutableString(
					"The ASINH() function returns the hyperbolic arcsine of a number."));
			break;
		case _fn_acosh:
			setName(new MutableString("ACOSH"));
			setDescription(new MutableString(
					"The ACOSH() function returns the hyperbolic arccosine of a number."));
			break;
		case _fn_atanh:
			setName(new MutableString("ATANH"));
			setDescription(new MutableString(
					"The ATANH() function returns the hyperbolic arctangent of a number."));
			break;
		// Any other id keeps the name and description the base constructor set, and evaluate
		// ignores it too.
		default:
			break;
		}

		// The flag is set true, yet resultType and evaluateStatus still report an array range
		// operand as a value error.
		acceptsArrays = true;
	}

	@Override
	public FunctionBase copy() {
		// A fresh instance built from the same id; the constructor re-derives the name and
		// description, so those two need no copying.
		return new TrigFunction(functionId);
	}

	@Override
	public CellType resultType(EvalContext ctx, ArrayValue opnds,
			NodeList calc, Options hint, ErrorState errs) {
		CellType result;

		// Starts from the declared number type and is downgraded to the error-value type by any
		// failed check.
		result = returnType;
		// Only the first operand is examined.
		Expression expr = (Expression) ArchiveCodec.itemAt2(opnds, 0);
		if (WorksheetFunctions.isArrayRange(expr, ctx)) {
			result = CellType._ct_error_value;
		} else {
			expr = WorksheetFunctions.dereference(expr, ctx);
			// Text is accepted only when evaluateBoolean with true succeeds on it; otherwise the
			// result becomes an error value before any numeric conversion is tried.
			if (WorksheetFunctions.typeOfValue(expr, ctx, calc) == CellType._ct_text
					&& !WorksheetFunctions.evaluateBoolean(expr, ctx,
							true, calc, errs)) {
				result = CellType._ct_error_value;
			}

			// The domain test runs only while no error is set, so rejected text is never converted
			// to a number. Example: ACOS of 1.5 passes the earlier checks but fails here.
			if ((result != CellType._ct_error_value)
					&& !isInDomain(ctx, expr, calc, errs)) {
				result = CellType._ct_error_value;
			}
		}

		return result;
	}

	@Override
	public void evaluate(EvalContext ctx, Expression expr,
			MutableDouble result, int argIndex, int nestDepth, ArgList deps,
			NodeList calc, ErrorState errs) {
		// Only argument 0 is evaluated; calls for other indexes leave result unchanged.
		if (argIndex == 0) {
			// The conversion runs before any null check on result, so its errors are recorded in
			// errs even when no value is wanted.
			double arg = WorksheetFunctions.doubleValueOf(expr, ctx,
					calc, errs);

			switch (functionId) {
			case _fn_sin:
				// A null holder means the caller needs no value; each case skips the store.
				if (result != null) {
					result.set(Math
							.sin(arg));
				}
				break;

			case _fn_cos:
				if (result != null) {
					result.set(Math.cos(arg));
				}
				break;

			case _fn_tan:
				if (result != null) {
					result.set(Math.tan(arg));
				}
				break;

			case _fn_asin:
				if (result != null) {
					result.set(Math.asin(arg));
				}
				break;

			case _fn_acos:
				if (result != null) {
					result.set(Math.acos(arg));
				}
				break;

			case _fn_atan:
				if (result != null) {
					result.set(Math.atan(arg));
				}
				break;

			case _fn_sinh:
				if (result != null) {
					result.set(Math
							.sinh(arg));
				}
				break;

			case _fn_cosh:
				if (result != null) {
					result.set(Math.cosh(arg));
				}
				break;

			case _fn_tanh:
				if (result != null) {
					result.set(Math.tanh(arg));
				}
				break;

			case _fn_asinh:
				if (result != null) {
					result.set(WorksheetFunctions.ceilingOf(arg,
							errs));
				}
				break;

			case _fn_acosh:
				if (result != null) {
					result.set(WorksheetFunctions.floorOf(arg,
							errs));
				}
				break;

			case _fn_atanh:
				if (result != null) {
					result.set(WorksheetFunctions
							.negatedFloor(arg, errs));
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void evaluateStatus(EvalContext ctx, Expression expr,
			Point2 result, int argIndex, int nestDepth, ArgList deps,
			NodeList calc, ErrorState errs) {
		// Status mirrors resultType: an array range or unusable text maps to invalid value, and a
		// domain failure maps to invalid number. Example: ATANH(1) reports invalid number.
		WseResult err = WseResult._wse_no_error;

		if (WorksheetFunctions.isArrayRange(expr, ctx)) {
			err = WseResult._wse_invalid_value;
		} else {
			Expression dexpr = WorksheetFunctions.dereference(expr, ctx);
			// A null dereference counts as empty, which skips the text check and leaves the domain
			// check to decide.
			CellType type = CellType._ct_empty;
			if (null != dexpr) {
				type = dexpr.getType(ctx, calc);
			}
			if (type == CellType._ct_text
					&& !WorksheetFunctions.evaluateBoolean(dexpr, ctx,
							true, calc, errs)) {
				err = WseResult._wse_invalid_value;
			}
			if ((err == WseResult._wse_no_error)
					&& !isInDomain(ctx, dexpr, calc, errs)) {
				err = WseResult._wse_invalid_number;
			}
		}

		if (result != null) {
			result.setResult(err);
		}
	}

	/**
	 * Converts the operand and tests it against the domain of each inverse function listed; every
	 * other function always passes.
	 */
	public boolean isInDomain(EvalContext ctx, Expression expr,
			NodeList calc, ErrorState errs) {
		boolean result = true;
		double fpVal = WorksheetFunctions.doubleValueOf(expr, ctx, calc,
				errs);

		// When conversion reported an error, the range test is skipped and true is returned,
		// leaving the error in errs for the caller.
		if (null == errs || !errs.hasError()) {
			switch (functionId) {
			case _fn_asin:
			case _fn_acos:
				// Closed interval: ASIN(1) and ACOS(-1) pass, while 1.0001 fails.
				if (fpVal < -1.0 || fpVal > 1.0) {
					result = false;
				}
				break;
			case _fn_acosh:
				// Values from 1 upward pass, so ACOSH(1) is in the domain and ACOSH(0.5) is not.
				if (fpVal < 1.0) {
					result = false;
				}
				break;
			case _fn_atanh:
				// Open interval: both -1 and 1 are rejected, while 0.999 passes.
				if (fpVal <= -1.0 || fpVal >= 1.0) {
					result = false;
				}
				break;
			default:
				break;
			}
		}

		return result;
	}

}
