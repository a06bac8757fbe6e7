/*
 * Computes MONTH for one argument, writing result and resultType. For a number, a negative value
 * gives an invalid-number error and zero gives month 1 directly. A positive value is converted
 * with dateValueOf before ArchiveCodec.monthOf picks the month. A text constant is parsed with
 * parseDate instead. A missing argument, a range reference or any other case ends as an
 * invalid-value error cell.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.text.ArrayValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/*
	The MONTH() function returns the month of the date argument.
*/
public class MonthFunction
extends FunctionBase
{
	public MonthFunction()
	{
		super(FunctionGroup._fng_date_time, FunctionId._fn_month,
			  new MutableString("MONTH"), CellType._ct_number,
			  DataType._dt_general, 1,1,
			  new MutableString
				("The MONTH() function returns the month of the date argument."));
		this.rangeAware = true;
	}

	@Override
	public FunctionBase newInstance()
		 /*--------------------*/
	{
		return new MonthFunction();
	}

	@Override
	public void evaluate
		(EvalContext  context,
		 ArrayValue   arguments,
		 NodeList     result)
		 /*--------------*/
	{
		// resultType starts as error value; the numeric branch changes it to number.
		this.resultType = CellType._ct_error_value;
		WseResult        error = WseResult._wse_invalid_value;

		Expression value = (Expression)ArchiveCodec.itemAt(arguments,0);
		// A null argument or a RangeReference skips every branch and ends as the invalid-value
		// error.
		if (value != null && !(value instanceof RangeReference))
		{
			CellType val_type = value.getType(context,result);
			if (val_type == CellType._ct_number)
			{
				double num = WorksheetFunctions.doubleValueOf
						     (value,context,result,null);

				if (num >= 0)
				{
					this.resultType = CellType._ct_number;
					// Stays 1 for a zero value and also when dateValueOf returns null.
					int month = 1;
					if (num != 0)
					{
						DateTimeValue date =
							WorksheetFunctions.dateValueOf(value,context,result,null);
						if (date != null)
						{
							month = ArchiveCodec.monthOf(date,true);
							date.release();
						}
					}
					this.result = new NumericFormat
							 (null, month, false);
				}
				else error = WseResult._wse_invalid_number;
			}
			else if (val_type == CellType._ct_text &&
					 value instanceof TextConstant)
			{
				// Only a literal TextConstant is parsed; other text-typed expressions leave result
				// null and end as an invalid-value error.
				MutableString text = ((TextConstant)value).getValue();
				DateTimeValue date =
					WorksheetFunctions.parseDate(text,(CellHolder)null);
				// An unparsable string leaves result null, which produces the invalid-value error
				// below.
				if (date != null)
				{
					this.result = new NumericFormat
						 (null, ArchiveCodec.monthOf(date,true), false);
					date.release();
				}
			}
		}
		if (this.result == null)
			this.result = new ErrorValueCell(null, error);
	}

}
