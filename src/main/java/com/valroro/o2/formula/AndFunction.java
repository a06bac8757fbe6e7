/*
 * Implements the spreadsheet AND function as a FunctionBase that accepts one to Integer.MAX_VALUE
 * arguments. evaluate walks the arguments in order and expands cell references, ranges and arrays
 * into single cells. It folds a per-value check from WorksheetFunctions into one boolean and
 * stores either a BooleanFormat or an invalid-value ErrorValueCell in result.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class AndFunction extends FunctionBase
{
	public AndFunction()
	{
		super(
			FunctionEnums.FunctionGroup._fng_logical,
			FunctionEnums.FunctionId._fn_and, 
			new MutableString("AND"),
			ValueTypes.CellType._ct_logical,
			ValueTypes.DataType._dt_general,
			1,
			Integer.MAX_VALUE,
			new MutableString("The AND() function performs a logical AND operation on all arguments."));

		rangeAware = true;
		argMatch = FunctionEnums.ArgMatch._faes_use;
	}

	@Override
	public FunctionBase copy()
	{
		return new AndFunction();
	}

	@Override
	public ArgList createArgList(
		EvalContext context,
		ArrayValue arguments,
		int cellType)
	{
		// The context and cell type are not consulted; each call returns a fresh AndArgList over
		// the given arguments.
		return new AndArgList(
			this,
			arguments);
	}

	@Override
	public void evaluate(
		EvalContext context,
		ArrayValue arguments,
		NodeList argumentList)
	{
		// resultType starts as an error and turns logical only after at least one logical, numeric
		// or accepted text value has been seen, so an empty argument list yields the invalid-value
		// error.
		resultType = ValueTypes.CellType._ct_error_value;
		FunctionEnums.WseResult subErrorType = FunctionEnums.WseResult._wse_invalid_value;
		boolean allTrue = true;
		boolean containsProperData = false;

		ErrorState error = new ErrorState();

		int argCount = ArchiveCodec.countItems(arguments);

		for (int i = 0; i < argCount; ++i)
		{
			Expression argument = (Expression)(ArchiveCodec.itemAt2(
				arguments,
				i));

			// Reference, range and array arguments are read cell by cell through getCellCount and
			// getCellByIndex, and every cell shares the single ErrorState created above.
			if ((argument instanceof CellRefEval) ||
				(argument instanceof RangeReference) ||
				(argument instanceof ArrayOperand))
			{
				int cellCount = argument.getCellCount(context);

				for (int cellK = 0; cellK < cellCount; ++cellK)
				{
					Expression cellValue = argument.getCellByIndex(
						cellK,
						context,
						error);

					ValueTypes.CellType type = WorksheetFunctions.typeOfValue(
						cellValue,
						context,
						argumentList);

					// Inside an expanded argument only logical and numeric cells count; text and
					// every other type are skipped without ending the loop.
					if ((type == ValueTypes.CellType._ct_logical) ||
						(type == ValueTypes.CellType._ct_number))
					{
						boolean tempResult = WorksheetFunctions.isErrorValue(
							cellValue,
							context,
							argumentList,
							error);

						// Once allTrue is false it stays false, because later checks can only be
						// ANDed into it.
						allTrue = (allTrue && tempResult);
						containsProperData = true;
					}
				}
			}
			else
			{
				ValueTypes.CellType type = WorksheetFunctions.typeOfValue(
					argument,
					context,
					argumentList);

				if ((type == ValueTypes.CellType._ct_logical) ||
					(type == ValueTypes.CellType._ct_number))
				{
					boolean tempResult = WorksheetFunctions.isErrorValue(
						argument,
						context,
						argumentList,
						error);

					allTrue = (allTrue && tempResult);
					containsProperData = true;
				}
				else if (type == ValueTypes.CellType._ct_text)
				{
					boolean nonNumericText = WorksheetFunctions.isVolatile(
						argument,
						context,
						argumentList,
						error);

					// Text that cannot be used as a logical value turns the whole result into an error
					if (!(nonNumericText))
					{
						// Resetting the flag drops earlier valid arguments. For (TRUE, text that
						// isVolatile reports false for), the break leaves containsProperData
						// false, and the result is the invalid-value error.
						containsProperData = false;
						break;
					}

					containsProperData = true;

					boolean tempResult = WorksheetFunctions.isErrorValue(
						argument,
						context,
						argumentList,
						error);

					allTrue = (allTrue && tempResult);
				}
			}
		}

		// Example: TRUE plus a range holding 1 and "a" sets containsProperData, and allTrue is the
		// AND of the check results for TRUE and 1; the "a" cell never reaches the check.
		if (containsProperData)
		{
			resultType = ValueTypes.CellType._ct_logical;
			result = new BooleanFormat(
				null,
				allTrue,
				false);
		}
		else
		{
			result = new ErrorValueCell(
				null,
				subErrorType);
		}

		if (error != null)
		{
			error.release();
		}
	}
}
