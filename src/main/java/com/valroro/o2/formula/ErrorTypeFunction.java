/*
 * Defines the ERROR.TYPE worksheet function, which takes exactly one argument and is declared with
 * a number result type. The first evaluate overload works out the result cell type from the
 * argument's type. The second copies the argument's error code into the output value. validateArgs
 * checks the argument count against the limits set in the constructor.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.CellEnums.Options;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.Point2;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class ErrorTypeFunction extends FunctionBase
{

	// Methods

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public ErrorTypeFunction()
	{
		// The two 1 values are the minimum and maximum argument counts that validateArgs compares
		// against.
		super(FunctionGroup._fng_general, FunctionId._fn_error_type, new MutableString("ERROR.TYPE"), //$NON-NLS-1$
				CellType._ct_number, DataType._dt_general,
				1,
				1,
				new MutableString("The ERROR.TYPE() function returns a number representing the " //$NON-NLS-1$
						+ "error argument.")); //$NON-NLS-1$

		acceptsArrays = true;
	}

	@Override
	public FunctionBase duplicate()
	{

		return new ErrorTypeFunction();

	}

	@Override
	public CellType evaluate(EvalContext context, ArrayValue argumentList, NodeList nodeList, Options options, ErrorState errors)
	{
		CellType result = returnType;
		Expression node0 = (Expression) (ArchiveCodec.itemAt2(argumentList, 0));
		// Only argument 0 is inspected, so argumentList must hold at least one item.
		CellType qq0 = node0.getType(context, nodeList);

		// A non-error argument turns the result into an error value type; an error argument keeps
		// returnType.
		if (qq0 != CellType._ct_error_value)
			result = CellType._ct_error_value;

		return result;

	}

	@Override
	public void evaluate(EvalContext context,
						 Expression node, 
						 MutableDouble pError, 
						 int currentArgument, 
						 int totalCount, 
						 ArgList argList, 
						 NodeList nodeList, 
						 ErrorState errors)
	{
		// Any argument index other than 0, or a null node, marks the arguments invalid. Otherwise
		// the node's error code is stored in pError when pError is given.
		if (currentArgument == 0)
		{
			if (node != null)
			{
				WseResult err = node.getError(context, nodeList);

				if (pError != null)
				{
					pError.setValue(err.getCode());
				}
			}
			else
			{
				errors.setInvalidArgs();
			}
		}
		else
		{
			errors.setInvalidArgs();
		}
	}

	/**
	 * Reports the error result depending on the argument count.
	 */
	@Override
	public void validateArgs(EvalContext context, Expression node0, Point2 argCount, int currentArgument, int totalCount,
			ArgList argList, NodeList nodeList, ErrorState errors)
	{
		// Example: with both limits at 1, a totalCount of 2 sets _wse_invalid_args and a
		// totalCount of 1 sets _wse_n_a. Nothing is set when argCount is null.
		if (totalCount > maxArgs || totalCount < minArgs)
		{
			if (argCount != null)
				argCount.setResult(WseResult._wse_invalid_args);
		}
		else if (argCount != null)
		{
			argCount.setResult(WseResult._wse_n_a);

		}

	}
}
