/*
 * Implements NPER with three to five arguments: rate, payment, present value, then optional future
 * value and payment type. evaluate only screens the arguments, turning a range or array argument,
 * or text that does not evaluate, into an error cell. The number comes from accumulate, which
 * stores each argument by index in the FvState from createState and computes only when argIndex is
 * the last. Its errors go to the ErrorState.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class NperFunction extends FunctionBase
{
	public NperFunction()
	{
		super(FunctionGroup._fng_finantial, FunctionId._fn_nper,
			new MutableString("NPER"), CellType._ct_number,
			DataType._dt_general, 3, 5, new MutableString("The NPER() " +
			"function returns the number of periods for an investment based " +
			"on periodic constant payments and a constant interest rate."));

		rangeAware = true;
	}

	@Override
	public FunctionBase copy()
	{
		return new NperFunction();
	}

	@Override
	public ArgList createState(EvalContext cctx, ArrayValue argvs,
		int argCount)
	{
		// accumulate casts its argList back to FvState, so the two must keep the same type.
		return new FvState(this, argvs);
	}

	@Override
	public void evaluate(EvalContext cctx, ArrayValue argvs,
		NodeList pools)
	{
		ErrorState errors = new ErrorState();

		resultType = CellType._ct_number; // Optimistically.

		WseResult errorType = WseResult._wse_invalid_value;
		int argCount = ArchiveCodec.countItems(argvs);

		for (int i = 0; i < argCount; i++)
		{
			Expression nd = (Expression)ArchiveCodec.itemAt2
				(argvs, i);

			if (WorksheetFunctions.isArrayRange(nd, cctx))
			{
				// This is either a range or array parameter.
				resultType = CellType._ct_error_value;
			}
			else
			{
				// Dereference any references
				nd = WorksheetFunctions.dereference(nd, cctx);

				CellType ctType = WorksheetFunctions.typeOfValue(nd,
					cctx, pools);

				if (ctType == CellType._ct_text)
				{
					// Text is only usable when it evaluates.
					if (WorksheetFunctions.evaluateBoolean(nd, cctx, true,
						pools, errors) == false)
					{
						resultType = CellType._ct_error_value;
					}
				}
			}

			if (resultType == CellType._ct_error_value)
			{
				break;
			}
		}

		if (resultType == CellType._ct_error_value)
		{
			result = new ErrorValueCell(null, errorType);
		}

		if (errors != null)
		{
			errors.release();
		}
	}

	@Override
	public void accumulate(EvalContext cctx, Expression nd,
		MutableDouble setValue, int argIndex, int argCount,
		ArgList argList, NodeList pools, ErrorState errors)
	{
		FvState fvState = (FvState)argList;
		nd = WorksheetFunctions.dereference(nd, cctx);
		if (nd == null)
		{
			return;
		}

		double am = WorksheetFunctions.doubleValueOf(nd, cctx,
			pools, errors);

		if (argIndex == 0)
		{
			// 1st parm is rate.
			fvState.rate = am;
		}
		else if (argIndex == 1)
		{
			// 2nd parm is PMT (payment).
			if (fvState.rate == 0.0 && am == 0.0)
			{
				errors.setDivByZero();
			}

			fvState.pmt = am;
		}
		else if (argIndex == 2)
		{
			// 3rd parm is PV (present value).
			fvState.pv = am;
		}
		else if (argIndex == 3)
		{
			// 4th parm is FV (future value).
			fvState.fv = am;
		}
		else if (argIndex == 4)
		{
			// 5th parm is the payment type.
			fvState.type = am == 1.0;
		}

		if (argIndex == argCount - 1)
		{
			// Optimization. Wait for last parameter before doing
			// anything!

			double r = fvState.rate, pmt = fvState.pmt, pv = fvState.pv, fv = fvState.fv, type = fvState.type ? 1 : 0;

			// !(r > -1) holds for rates at or below -1 and for NaN, where ln(1 + r) is unusable. A
			// zero rate uses (-pv - fv) / pmt; for example, pv 1000, fv 0 and pmt -100 give 10.
			if (!(r > -1) || r == 0)
			{
				if (r == 0)
				{
					if (setValue != null)
					{
						setValue.setValue((-pv - fv) / pmt);
					}
				}
				else
				{
					errors.setInvalidNumber();
				}
			}
			else
			{
				// The period count is ln(d2 / d3) / ln(1 + r). For example, r 0.1, pmt -100, pv
				// 500, fv 0 and type 0 give d1 = -100, d2 = -100 and d3 = -50, so n = ln 2 / ln
				// 1.1 ≈ 7.27.
				double d1 = pmt * (1 + r * type), d2 = d1 - (fv * r), d3 = d1 + (pv * r);

				if (d3 == 0)
				{
					errors.setDivByZero();
				}
				else if (d2 == 0)
				{
					errors.setInvalidNumber();
				}
				else if ((d3 < 0 && d2 > 0) || (d3 > 0 && d2 < 0))
				{
					errors.setInvalidNumber();
				}
				else
				{
					if (setValue != null)
					{
						setValue.setValue(MathUtil.naturalLog(d2 / d3) /
							MathUtil.naturalLog(1 + r));
					}
				}
			}
		}
	}
}
