/*
 * The worksheet HOUR function, taking one argument. evaluate only checks the argument. A range
 * reference or a non-number result type stores an invalid-value error cell in result; otherwise
 * the declared result type is returned. evaluateRange reads the argument's date-time value and
 * puts its hour into dblAccum. The function is flagged volatile.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class HourFunction extends FunctionBase
{
	public ValueTypes.CellType evaluate(EvalContext context, ArrayValue args, NodeList rows, ValueTypes.Options params2, ErrorState errors)
	{


		ValueTypes.CellType type = resultType;


		Expression element = (Expression)ArchiveCodec.itemAt2(args, 0);
		// A range reference is rejected before its type is ever asked for.
		if (element instanceof RangeReference)
		{
			type = ValueTypes.CellType._ct_error_value;
		}
		else
		{
			ValueTypes.CellType t = element.getType(context, rows);
			if (t != ValueTypes.CellType._ct_number)
			{
				type = ValueTypes.CellType._ct_error_value;
			}
		}

		if (type == ValueTypes.CellType._ct_error_value)
		{
			result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_value);
		}

		return type;
	}

	public void evaluateRange(EvalContext context, Expression range, MutableDouble dblAccum, int currentIndex, int count, ArgList args, NodeList rows, ErrorState errors)
	{

		// Exactly one value is accepted; a null range or any other count sets an invalid-arguments
		// error and leaves dblAccum unchanged.
		if (range == null || count != 1)
		{
			errors.setInvalidArgs();
		}
		else
		{
			if (range.getType(context, rows) == ValueTypes.CellType._ct_number)
			{
				DateTimeValue v = range.toCellValue(context, rows, errors);


				// A null date-time value gives 0 rather than an error. A non-null value is
				// released once its hour has been read.
				if (v != null)
				{
					if (dblAccum != null)
					{
						dblAccum.setValue(ArchiveCodec.hourOf(v, true));
					}
					if (v != null)
					{
						v.release();
					}
				}
				else
				{
					if (dblAccum != null)
					{
						dblAccum.setValue(0.0);
					}
				}
			}
			else
			{
				errors.setInvalidArgs();
			}
		}

	}

	public FunctionBase copy()
	{
		FunctionBase fCopy = new HourFunction();
		return fCopy;
	}

	public HourFunction()
	{
		super(FunctionEnums.FunctionGroup._fng_date_time, FunctionEnums.FunctionId._fn_hour, new MutableString("HOUR"), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 1, 1, new MutableString("The HOUR() function returns the hour of the date argument."));
		this.volatileFlag = true;
	}
}
