/*
 * Evaluates MOD on two arguments and stores the outcome in the inherited result and resultType
 * fields. When neither argument is an array range, both are dereferenced, checked with
 * evaluateBoolean, converted to doubles and passed to MathUtil.remainder. Any path that leaves
 * result unset ends in an error cell.
 */
package com.valroro.o2.formula;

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

/*
	The MOD() function returns the remainder after a number is divided by the divisor.
*/
public class ModFunction
extends FunctionBase
{
	public ModFunction()
	{
		super(FunctionGroup._fng_mathematics,
			  FunctionId._fn_modulus,
			  new MutableString("MOD"),
			  CellType._ct_number,
			  DataType._dt_general,
			  2,2,
			  new MutableString
				("The MOD() function returns the remainder after a number is divided by the divisor."));
		this.rangeAware = true;
	}

	@Override
	public FunctionBase newInstance()
		 /*--------------------*/
	{
		return new ModFunction();
	}

	@Override
	public void evaluate
		(EvalContext     context,
		 ArrayValue		 arguments,
		 NodeList  result)
		 /*----------------------*/
	{
		// The default error for every failure except a zero divisor, including the case where
		// either argument is an array range.
		WseResult      error = WseResult._wse_invalid_value;
		Expression arg0  = (Expression)ArchiveCodec.itemAt(arguments,0);
		Expression arg1  = (Expression)ArchiveCodec.itemAt(arguments,1);

		// Array-range arguments are not evaluated here; such a call falls through to the error
		// cell below.
		if (!WorksheetFunctions.isArrayRange(arg0,context) &&
			!WorksheetFunctions.isArrayRange(arg1,context))
		{
			arg0 = WorksheetFunctions.dereference(arg0,context);
			arg1 = WorksheetFunctions.dereference(arg1,context);

			ErrorState estate = new ErrorState();
			if (WorksheetFunctions.evaluateBoolean
				 (arg0,context,true,result,estate) &&
				 WorksheetFunctions.evaluateBoolean
				 (arg1,context,true,result,estate))
			{
				double dividend =
					WorksheetFunctions.doubleValueOf
					(arg0,context,result,estate);
				double divisor =
					WorksheetFunctions.doubleValueOf
					(arg1,context,result,estate);

				// A zero divisor gives a division-by-zero error cell instead of a number, for
				// example when the second argument evaluates to 0.
				if (divisor != 0)
				{
					double val = MathUtil.remainder(dividend,divisor);
					this.result = new NumericFormat
						 (null, val,false);
				}
				else error = WseResult._wse_div_by_zero;
			}
			if (estate != null)
				estate.release();
		}
		// Reached with result still null on each failure path, so a failed call produces an error
		// cell holding error.
		if (this.result == null)
			this.result = new ErrorValueCell(null, error);

		// The type comes from whichever value was stored, a number or an error.
		this.resultType = this.result.getType(context, result);
	}

}
