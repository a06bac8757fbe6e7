/*
 * Evaluates the YEARFRAC and DAYS360 worksheet functions, chosen by the function id given to the
 * constructor. evaluate takes a start date, an end date and an optional third argument, and checks
 * their cell types. It then converts the numeric serials to DateTimeValue and passes them to
 * WorksheetFunctions.yearFraction, which serves both functions through its last flag. The outcome
 * is stored in result as a NumericFormat or an ErrorValueCell.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.FunctionTypes.ArgMatch;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.DateTimeValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class YearFracDays360Function extends FunctionBase
{
	public YearFracDays360Function(FunctionEnums.FunctionId functionId_)
	{
		// Accepts two to three arguments; the name and description are set below according to the
		// function id.
		super(FunctionGroup._fng_date_time,
			functionId_,
			null,
			CellType._ct_number,
			DataType._dt_general,
			2, 3, null);

		// Any other id keeps the null name and description passed to super.
		switch(functionId_)
		{
		case _fn_yearfrac:
			setName(new MutableString("YEARFRAC"));
			setDescription(new MutableString(
				"The YEARFRAC() function calculates the fraction of a year represented " +
				"by the number of whole days from start_date to end_date. Use the " +
				"YEARFRAC function to identify the proportion of a whole year's benefits " +
				"or obligations to assign to a specific term."));
			break;
		case _fn_days360:
			setName(new MutableString("DAYS360"));
			setDescription(new MutableString(
				"The DAYS360() function calculates the number of days from one date " +
				"to another date based on a 360-day year (twelve 30-day months), which " +
				"is used in some accounting calculations. Use this function to help " +
				"compute payments if your accounting system is based on twelve 30-day " +
				"months."));
			break;
		default:
			break;
		}

		arrayEnabled = true;
		argMatch = ArgMatch._faes_use;
		setArrayEnabled(true);
	}


	/*
	 * Returns new instance of this function.
	 */
	@Override
	public FunctionBase copy()
	{
		// The constructor runs again, so the copy gets its name and description from the same id.
		return new YearFracDays360Function(functionId);	
	}

	@Override
	public void evaluate(EvalContext context, ArrayValue pas, NodeList ppc)
	{
		Expression cpCondition = (Expression)ArchiveCodec.itemAt2(pas, 0);
		Expression cpX = (Expression)ArchiveCodec.itemAt2(pas, 1);
		Expression cpY = null;
		
		ErrorState errors = new ErrorState();
		
		if(ArchiveCodec.countItems2(pas) == 3)
		{
			cpY = (Expression)ArchiveCodec.itemAt2(pas, 2);
		}

		// A range in any argument gives an invalid value error before any type is read. A missing
		// third argument is null and is never a range.
		if(	cpCondition instanceof RangeReference ||
			cpX instanceof RangeReference ||
			cpY instanceof RangeReference)
		{
			result = new ErrorValueCell(null,
				WseResult._wse_invalid_value);
		}
		else
		{
			CellType eCondType = (cpCondition != null) ?
				cpCondition.getType(context, ppc) :
				CellType._ct_empty;
			
			CellType eXType    = (cpX != null) ?
				cpX.getType(context, ppc) :
				CellType._ct_empty;
			
			// A missing third argument counts as a number, so two-argument calls pass the type
			// check.
			CellType eYType    = (cpY != null) ?
				cpY.getType(context, ppc) :
				CellType._ct_number;

			// DAYS360 also accepts a logical third argument; YEARFRAC does not.
			if(	eCondType != CellType._ct_number ||
				eXType    != CellType._ct_number ||
				(!(eYType == CellType._ct_number ||
				  (functionId == FunctionId._fn_days360 &&
					eYType == CellType._ct_logical))))			
			{
				// Errors are checked in argument order, and an argument's own error wins over a
				// type error. For example, an error in the first argument is reported even if the
				// later arguments also fail. Because the outer test failed, one of these branches
				// always sets result.
				if(eCondType == CellType._ct_error_value)
				{
					result = new ErrorValueCell(null,
						cpCondition.getError(context, ppc));
				}
				else if(eCondType != CellType._ct_number)
				{
					result = new ErrorValueCell(null,
						WseResult._wse_invalid_value);
				}
				else if(eXType == CellType._ct_error_value)
				{
					result = new ErrorValueCell(null,
						cpX.getError(context, ppc));
				}
				else if(eXType != CellType._ct_number)
				{
					result = new ErrorValueCell(null,
						WseResult._wse_invalid_value);
				}
				else if(eYType == CellType._ct_error_value)
				{
					result = new ErrorValueCell(null,
						cpY.getError(context, ppc));
				}
				else if(eYType != CellType._ct_number &&
					!(functionId == FunctionId._fn_days360 &&
					  eYType == CellType._ct_logical))
				{
					result = new ErrorValueCell(null,
						WseResult._wse_invalid_value);
				}
			}
			else
			{
				double dStart    = WorksheetFunctions.doubleValueOf(
					cpCondition, context, ppc, errors);
				
				double dEnd      = WorksheetFunctions.doubleValueOf(
					cpX, context, ppc, errors);
				
				int base_nNumDays360 = 0;

				if(cpY != null)
				{
					double dBase = WorksheetFunctions.doubleValueOf(
						cpY, context, ppc, errors);
					
					// The third argument is truncated toward zero: 4.9 becomes 4 and -0.5 becomes
					// 0, and YEARFRAC accepts both, while 5 gives an invalid number error. DAYS360
					// has no range check.
					base_nNumDays360 = (int)dBase;
				}

				if(dStart < 0 ||
				   dEnd < 0 ||
				   (functionId == FunctionId._fn_yearfrac &&
				    (base_nNumDays360 < 0 || base_nNumDays360 > 4)))
				{
					result = new ErrorValueCell(null,
						WseResult._wse_invalid_number);
				}
				else
				{
					double r = 0.0;
					
					// Dates drop their fractional part, so 45000.75 is treated as day 45000.
					DateTimeValue dtStart =
						ArchiveCodec.toDate(MathUtil.floor(dStart), false);
					DateTimeValue dtEnd   =
						ArchiveCodec.toDate(MathUtil.floor(dEnd), false);

					if(functionId == FunctionId._fn_yearfrac)
					{
						r = WorksheetFunctions.yearFraction(
							dtStart, dtEnd, base_nNumDays360, false);
						
						r = MathUtil.normalize(r);
					}
					else if(functionId == FunctionId._fn_days360)
					{
						// For DAYS360, a third argument that truncates to 0, such as 0.9, selects
						// basis 0. Any other value, such as 1 or -2, selects basis 4.
						if(base_nNumDays360 == 0)
						{
							r = WorksheetFunctions.yearFraction(
								dtStart, dtEnd, 0, true);
						}
						else
						{
							r = WorksheetFunctions.yearFraction(
								dtStart, dtEnd, 4, true);
						}
					}

					double dr = MathUtil.normalize(r);

					result = new NumericFormat(null, dr, false);

					// Releases the date temporaries once the result is built.
					if(dtStart != null)
					{
						dtStart.release();
						dtStart = null;
					}

					if(dtEnd != null)
					{
						dtEnd.release();
						dtEnd = null;
					}
				}
			}
		}

		// errors is created before any branch and released here on every path.
		if(errors != null)
		{
			errors.release();
			errors = null;
		}
	}
}
