/*
 * Evaluates YEAR for one argument, returning the year of a date serial or of a text constant
 * parsed as a date. It starts from an invalid value error and replaces it with a number when the
 * argument can be read as a date.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.text.ArrayValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class YearFunction extends FunctionBase
{
	public YearFunction()
	{
		super(FunctionEnums.FunctionGroup._fng_date_time,
			FunctionEnums.FunctionId._fn_year,
			new MutableString("YEAR"),
			ValueTypes.CellType._ct_number,
			ValueTypes.DataType._dt_general,
			1,
			1,
			new MutableString(
				"The YEAR() function returns the year of the date argument."));

				arrayEnabled = true;
	}

	/**
	 * Returns new instance of this function.
	 */
	@Override
	public FunctionBase copy()
	{
		return new YearFunction();	
	}

	@Override
	public void evaluate(EvalContext context, ArrayValue pas, NodeList ppc)
	{
		// resultType stays an error type unless the numeric branch reaches a non-negative value.
		resultType = ValueTypes.CellType._ct_error_value;

		WseResult errorCode = WseResult._wse_invalid_value;
		
		Expression cpNum = (Expression)ArchiveCodec.itemAt2(pas, 0);

		// A missing argument or a range leaves result unset, so the invalid value error is used.
		if(cpNum != null && !(cpNum instanceof RangeReference))
		{
			CellType eType = cpNum.getType(context, ppc);

			if(eType == ValueTypes.CellType._ct_number)
			{
				double dValue = WorksheetFunctions.doubleValueOf(
					cpNum, context, ppc, null);
				
				// Negative serials give an invalid number error.
				if(dValue < 0)
				{
					errorCode = WseResult._wse_invalid_number;
				}
				else
				{
					resultType = ValueTypes.CellType._ct_number;
					// A serial of 0 gives 1900 without calling dateValueOf. A nonzero serial for
					// which dateValueOf returns null also gives 1900.
					int nValue = 1900;

					DateTimeValue date;
					if(dValue != 0 &&
						null != (date = WorksheetFunctions.dateValueOf(cpNum, context, ppc, null)))
					{
						nValue = ArchiveCodec.yearOf(date, true);
						if(date != null)
						{
							date.release();
							date = null;
						}
					}

					result = new NumericFormat(null, nValue, false);
				}
			}
			else if(eType == ValueTypes.CellType._ct_text &&
				cpNum instanceof TextConstant)
			{
				TextConstant cpConst = (TextConstant)cpNum;
				DateTimeValue dt =
					WorksheetFunctions.parseDate(
						cpConst.getValue(), (CellHolder)null);

				if(dt != null)
				{
					result = new NumericFormat(null,
						ArchiveCodec.yearOf(dt, true), false);

					if(dt != null)
					{
						dt.release();
						dt = null;
					}
				}
			}
		}

		// A path that set no result ends here with errorCode, which is invalid value unless a
		// negative serial changed it.
		if(result == null)
			result = new ErrorValueCell(null, errorCode);
	}
}
