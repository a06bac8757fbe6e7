package com.valroro.o2.formula;

import com.valroro.o2.formula.FunctionTypes.ArgMatch;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class NetPresentValueFunction extends FunctionBase
{
	public NetPresentValueFunction(FunctionId _fn_)
	{
		super(FunctionGroup._fng_finantial, _fn_, null, CellType._ct_number,
			DataType._dt_general, 2, 255, new MutableString("The XNPV() " +
			"function returns the net present value for a schedule of cash " +
			"flows."));

		switch (_fn_)
		{
			case _fn_npv:
				setName(new MutableString("NPV"));

				// The NPV() function returns the net present value of an
				// investment based on a discount rate and a series of future
				// payments (negative values) and income (positive values).

				setDescription(new MutableString("The NPV() function returns " +
					"the net present value of an investment based on a " +
					"discount rate and a series of future payments (negative " +
					"values) and income (positive values)."));

				format = FormatSpec.currency(2,
					Constants.CurrencyType.currency_locale_specific,
					ValueTypes.NegativeStyle._nfns_minus);
				break;

			case _fn_xnpv:
				setName(new MutableString("XNPV"));

				// The XNPV() function returns the net present value for a
				// schedule of cash flows.

				setDescription(new MutableString("The XNPV() function returns " +
					"the net present value for a schedule of cash flows."));

				// Three arguments are required.
				minArgs = maxArgs = 3;
				break;
		}

		rangeAware = true;
		argMatch = ArgMatch._faes_lookup_strict;
	}

	@Override
	public FunctionBase copy()
	{
		return new NetPresentValueFunction(functionId);
	}

	@Override
	public void evaluate(EvalContext cctx, ArrayValue args,
		NodeList pools)
	{
		ErrorState errors = new ErrorState();

		// State variables to accumulate PV for NPV() or XNPV() calculations.
		double pv = 0 /*payment value*/, dk = 0 /*discount rate*/,
			am = 0 /*amount*/, fd = 0 /*first date*/, rt = 0 /*return*/,
			ld = 0 /*latest period*/, cd = 0 /*current day*/;

		CellType valuesType, datesType, rateType, currType;

		// Stays set until the rate has been read.
		boolean hasValidValues = true;
		int argCount = 0, count = 0, j = 0;

		Expression ns = null, nv = null, nr = null;
		WseResult errorType = WseResult._wse_invalid_value;

		resultType = CellType._ct_number; // Optimistically.

		if (functionId == FunctionId._fn_npv)
		{
			argCount = ArchiveCodec.countItems(args);
			rt = 0;
			ld = 0;
			am = 0;

			// This implementation is supporting individual, reference, or
			// array/range values so this requires more complicated logic than
			// the XNPV() implementation below.

			for (int i = 0; i < argCount; i++)
			{
				Expression nd = (Expression)ArchiveCodec.itemAt2(
					args, i);

				if (WorksheetFunctions.isArrayRange(nd, cctx))
				{
					// This is an array or range value so it is multiple values
					// (array) or a single reference.
					count = nd.getCellCount(cctx);

					for (j = 0; j < count; j++)
					{
						ns = WorksheetFunctions.dereferenceAt(nd, j, cctx);
						currType = (ns != null) ? ns.getType(cctx, pools) :
							CellType._ct_empty;

						if (((currType == CellType._ct_text)
							&& WorksheetFunctions.evaluateBoolean(ns, cctx, true,
							pools, errors)) || (currType == CellType._ct_number))
						{
							if (hasValidValues)
							{
								// This is the rate argument.
								hasValidValues = false;

								if (currType == CellType._ct_number)
								{
									dk = WorksheetFunctions.doubleValueOf(ns,
										cctx, pools, errors);
								}
							}
							else
							{
								// This is an argument value.
								if (currType == CellType._ct_number)
								{
									am = WorksheetFunctions.doubleValueOf(ns,
										cctx, pools, errors);
								}

								ld += 1;
								pv = 0;
								rt += am /
									MathUtil.power(1 + dk, ld);
							}
						}
					}
				}
				else
				{
					// This is a single value argument.
					ns = WorksheetFunctions.dereference(nd, cctx);

					currType = WorksheetFunctions.typeOfValue(ns, cctx, pools);
					if (((currType == CellType._ct_text) && WorksheetFunctions
						.evaluateBoolean(ns, cctx, true, pools, errors)) ||
						(currType == CellType._ct_number) ||
						(currType == CellType._ct_logical) ||
						(currType == CellType._ct_empty))
					{
						if ((currType == CellType._ct_text) &&
							(ns instanceof CellRefEval))
						{
							resultType = CellType._ct_error_value;
							errorType = WseResult._wse_invalid_value;
							break;
						}

						if (hasValidValues)
						{
							// This is the rate argument.
							hasValidValues = false;

							dk = WorksheetFunctions.doubleValueOf(ns, cctx,
								pools, errors);
						}
						else
						{
							// This is an argument value.
							am = WorksheetFunctions.doubleValueOf(ns, cctx,
								pools, errors);

							ld += 1;
							rt += am / MathUtil.power(1 + dk, ld);
						}
					}
					else
					{
						// Must be a valid value or exit now.
						resultType = CellType._ct_error_value;
						errorType = WseResult._wse_invalid_value;
						break;
					}
				}
			}
		}
		else
		{
			// This implementation is only supporting individual, reference
			// values so this is simpler than the NPV() function above. Handle
			// the rate reference.

			ns = (Expression)ArchiveCodec.itemAt2(args,
				0);
			if (WorksheetFunctions.isArrayRange(ns, cctx))
			{
				resultType = CellType._ct_error_value;
			}
			else
			{
				nr = WorksheetFunctions.dereference(ns, cctx);
				rateType = (nr != null) ? nr.getType(cctx, pools) :
					CellType._ct_empty;

				if (((rateType == CellType._ct_text) && WorksheetFunctions
					.evaluateBoolean(nr, cctx, true, pools, errors)) ||
					(rateType == CellType._ct_number))
				{
					if ((rateType == CellType._ct_text) &&
						nr instanceof CellRefEval)
					{
						resultType = CellType._ct_error_value;
						errorType = WseResult._wse_invalid_value;
					}
					else
					{
						dk = WorksheetFunctions.doubleValueOf(nr, cctx,
							pools, errors);
					}
				}
				else if (rateType == CellType._ct_text)
				{
					resultType = CellType._ct_error_value;
				}
				else if (rateType == CellType._ct_logical)
				{
					resultType = CellType._ct_error_value;
				}
				else if (rateType == CellType._ct_empty)
				{
					resultType = CellType._ct_error_value;
					errorType = WseResult._wse_invalid_number;
				}
			}

			if (resultType != CellType._ct_error_value)
			{
				// Handle the values reference.
				ns = (Expression)ArchiveCodec.itemAt2(args, 1);
				valuesType = ns.getType(cctx, pools);

				// Handle the dates reference.
				nr = (Expression)ArchiveCodec.itemAt2(args, 2);
				datesType = nr.getType(cctx, pools);

				// When using arrays there must be the same number of values and
				// dates.
				count = ns.getCellCount(cctx);

				if (count != nr.getCellCount(cctx))
				{
					resultType = CellType._ct_error_value;
					errorType = WseResult._wse_invalid_number;
					rt = 0;
				}
				else
				{
					// This is the first date argument value, which is expected
					// to be a date or numeric value.
					nv = WorksheetFunctions.dereference(nr, cctx);
					currType = (nv != null) ? nv.getType(cctx, pools) :
						CellType._ct_empty;
					if (((currType == CellType._ct_text) && WorksheetFunctions
						.evaluateBoolean(nv, cctx, true, pools, errors)) ||
						(currType == CellType._ct_number))
					{
						if ((valuesType == CellType._ct_text) &&
							ns instanceof CellRefEval)
						{
							resultType = CellType._ct_error_value;
							errorType = WseResult._wse_invalid_value;
							fd = 0;
						}
						else
						{
							fd = MathUtil.normalize(
								WorksheetFunctions.doubleValueOf(nv, cctx,
								pools, errors));
						}
					}
					else
					{
						resultType = CellType._ct_error_value;
						fd = 0;
					}

					for (int i = 0; i < count; i++)
					{
						Expression nvProv = WorksheetFunctions.dereferenceAt(
							ns, i, cctx);
						CellType nvType = (nvProv != null) ? nvProv.getType(
							cctx, pools) : CellType._ct_empty;

						Expression ndProv = WorksheetFunctions.dereferenceAt(
							nr, i, cctx);
						CellType ndType = (ndProv != null) ? ndProv.getType(
							cctx, pools) : CellType._ct_empty;

						if ((((nvType == CellType._ct_text) && WorksheetFunctions
							.evaluateBoolean(nvProv, cctx, true, pools, errors))
							|| (nvType == CellType._ct_number)) &&
							(((ndType == CellType._ct_text) && WorksheetFunctions
							.evaluateBoolean(ndProv, cctx, true, pools, errors))
							|| (ndType == CellType._ct_number)))
						{
							// This is a payment/deposit (pv) value.
							if ((datesType == CellType._ct_text) &&
								(nr instanceof CellRefEval))
							{
								resultType = CellType._ct_error_value;
								errorType = WseResult._wse_invalid_value;
							}
							else
							{
								pv = WorksheetFunctions.doubleValueOf(
									nvProv, cctx, pools, errors);
							}

							// This is the date value.
							cd = MathUtil.normalize(
								WorksheetFunctions.doubleValueOf(ndProv,
								cctx, pools, errors));

							// The day difference is divided by 365 to discount
							// by years.
							rt += pv /
								MathUtil.power(1 + dk, ((cd - fd) / 365));
						}
					}
				}
			}
			else
			{
				rt = 0;
			}
		}

		if (resultType == CellType._ct_error_value)
		{
			result = new ErrorValueCell(null, errorType);
		}
		else
		{
			result = new NumericFormat(null, rt, false);
		}

		if (errors != null)
		{
			errors.release();
		}
	}
}
