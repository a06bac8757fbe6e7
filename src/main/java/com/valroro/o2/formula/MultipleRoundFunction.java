/*
 * Evaluates MROUND, which rounds a number to the nearest multiple of a second number. Range
 * arguments are rejected and numeric pairs are rounded. Otherwise an error value in the first
 * argument takes precedence over one in the second, and any other non-number gives an invalid
 * value.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class MultipleRoundFunction extends FunctionBase
{

	public MultipleRoundFunction()
	{
		super(FunctionEnums.FunctionGroup._fng_mathematics, FunctionEnums.FunctionId._fn_mround, new MutableString("MROUND"), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 2, 2, new MutableString("The MROUND() function returns a number rounded to the desired multiple."));
		this.volatileFlag = true;
		this.setVolatile(true);
	}
	
	/*
	*	FunctionBase * MultipleRoundFunction::newInstance
	*/
	@Override
	public FunctionBase newInstance()
	{
		return new MultipleRoundFunction();
	}
	
	/*
	*	void MultipleRoundFunction::evaluate
	*/
	@Override
	public void evaluate(EvalContext ctx, ArrayValue args, NodeList nodeList)
	{
		Expression number = (Expression)ArchiveCodec.itemAt2(args,0);
		Expression multiple = (Expression)ArchiveCodec.itemAt2(args,1);
		ErrorState errorState = new ErrorState();
		if ((number instanceof RangeReference) || (multiple instanceof RangeReference))
		{
			this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
		}
		else
		{
			ValueTypes.CellType ct1 = number.getType(ctx, nodeList);
			ValueTypes.CellType ct2 = multiple.getType(ctx, nodeList);
			if (ct1 == ValueTypes.CellType._ct_number && ct2 == ValueTypes.CellType._ct_number)
			{
				double d1 = WorksheetFunctions.doubleValueOf(number, ctx, nodeList, errorState);
				double d2 = WorksheetFunctions.doubleValueOf(multiple, ctx, nodeList, errorState);
				// A multiple of 0 gives 0 rather than an error.
				if (d2 != 0.0D)
				{
					// Opposite signs are an invalid number, while a number of 0 passes with either
					// sign.
					if ((d1 < 0.0D && d2 > 0.0D) || (d1 > 0.0D && d2 < 0.0D))
					{
						this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_number);
					}
					else
					{
						// Rounds the quotient half up and scales it back. 7 and 3 give floor(2.83)
						// = 2, so 6; 7.5 and 3 give 3, so 9; -7 and -3 give 2, so -6.
						double d3 = d2 * MathUtil.floor(d1 / d2 + 0.5D);
						this.result = new NumericFormat(null, d3, false);
					}
				}
				else
				{
					this.result = new NumericFormat(null,0, false);
				}
			}
			else if (ct1 == ValueTypes.CellType._ct_error_value)
			{
				this.result = new ErrorValueCell(null, number.getError(ctx, nodeList));
			}
			else if (ct1 != ValueTypes.CellType._ct_number)
			{
				this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
			}
			else if (ct2 == ValueTypes.CellType._ct_error_value)
			{
				// Reached only when the number is numeric, so the multiple's error or type decides
				// the result.
				this.result = new ErrorValueCell(null, multiple.getError(ctx, nodeList));
			}
			else if (ct2 != ValueTypes.CellType._ct_number)
			{
				this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
			}
		}
		if (errorState != null)
			errorState.release();
	}
}
