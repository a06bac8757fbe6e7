/*
 * The worksheet IPMT function. Arguments are read in order as rate, per, nper, pv, fv and type,
 * and any not given stay 0. The interest payment is then stored as a number cell. If an argument
 * is rejected, an error cell is stored instead. Results use the two-decimal currency format set in
 * the constructor.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class IpmtFunction extends FunctionBase
{
	public void evaluate(EvalContext context, ArrayValue args, NodeList rows)
	{

		ErrorState errors = new ErrorState();
		double per = 0.0;
		double nper = 0.0;
		double pv = 0.0;
		double fv = 0.0;
		double type = 0.0;
		double rate = 0.0;
		int i = 0;


		double dblVal = 0.0;

		int count = ArchiveCodec.countItems(args);
		while (i < count)
		{
			Expression element = (Expression)ArchiveCodec.itemAt2(args, i);
			ValueTypes.CellType t = WorksheetFunctions.typeOfValue(element, context, rows);

			// Because && binds before ||, a number is always read, while a text argument is read
			// only when evaluateBoolean returns true for it. Any other argument sets a name error
			// and stops reading.
			if (t == ValueTypes.CellType._ct_text && WorksheetFunctions.evaluateBoolean(element, context, true, rows, errors) || t == ValueTypes.CellType._ct_number)
			{
				dblVal = WorksheetFunctions.doubleValueOf(element, context, rows, errors);
			}
			else
			{
				errors.setName();
				break;
			}



			// The position decides the parameter: 0 rate, 1 per, 2 nper, 3 pv, 4 fv and 5 type;
			// any later arguments are read but not used.
			if (i == 0)
			{
				rate = dblVal;
			}
			else if (i == 1)
			{
				per = dblVal;
			}
			else if (i == 2)
			{
				nper = dblVal;
				// The check waits until nper is known: per must lie in 1..nper, so per 0 or per 13
				// with nper 12 gives an invalid-number error.
				if (per < 1 || per > nper)
				{
					errors.setInvalidNumber();
					break;
				}
			}
			else if (i == 3)
			{
				pv = dblVal;
			}
			else if (i == 4)
			{
				fv = dblVal;
			}
			else if (i == 5)
			{
				type = dblVal;
			}
			i++;
		}

		if (! errors.hasError())
		{


			// The last argument is true only when type compares equal to 1.0; any other type
			// value, such as 0 or 2, passes false.
			double res = ArchiveCodec.interestPayment(rate, per, nper, pv, fv, ArchiveCodec.compareNumbers(type, 1.0) == 0);
			result = new NumericFormat(null, res, false);
		}
		else
		{
			result = new ErrorValueCell(null, errors.getError());
		}

		if (errors != null)
		{
			errors.release();
		}

	}

	public FunctionBase copy()
	{
		FunctionBase fCopy = new IpmtFunction();
		return fCopy;
	}

	public IpmtFunction()
	{
		super(FunctionEnums.FunctionGroup._fng_finantial, FunctionEnums.FunctionId._fn_ipmt, new MutableString("IPMT"), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 4, 6, new MutableString("The IPMT() returns the interest payment for a given period for an investment, based on periodic, constant payments and a constant interest rate."));
		this.argMatch = FunctionEnums.ArgMatch._faes_use;
		format = FormatSpec.currency(2, Constants.CurrencyType.currency_locale_specific, ValueTypes.NegativeStyle._nfns_minus);
	}
}
