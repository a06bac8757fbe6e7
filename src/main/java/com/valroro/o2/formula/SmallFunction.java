/*
 * Implements SMALL over numeric arguments: they are gathered into a NumericArrayValue whose last
 * value is the rank, and evaluate orders the other values with ArchiveCodec.sortHead and returns
 * the entry at that rank as a number, or an invalid-number error when fewer than two values
 * arrive.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class SmallFunction extends AggregateFunction
{
	public SmallFunction()
	{
		super(FunctionEnums.FunctionGroup._fng_statistics, FunctionEnums.FunctionId._fn_small, new MutableString("SMALL"), ValueTypes.CellType._ct_number, ValueTypes.DataType._dt_general, 2, 2, new MutableString("The SMALL() function returns the nth smallest number."));
		
		this.argMatch = FunctionEnums.ArgMatch._faes_lookup_strict;
	}

	@Override
	public FunctionBase copy()
	{
		// Returns a fresh instance rather than copying this one's state.
		return new SmallFunction();
	}

	@Override
	public ArgList newIterator(EvalContext context, ArrayValue args, int argCount)
	{
		return new NumericArrayValue(this, args, argCount);
	}

	@Override
	public ValueTypes.CellType evaluate(NumericArrayValue args)
	{
		ValueTypes.CellType valueType = ValueTypes.CellType._ct_number;
		
		if(args.count >= 2)
		{
			// The rank is the last value, truncated by the int cast: values {5, 2, 9, 2.7} give
			// rank 2 and leave {5, 2, 9} for sortHead, after which values[1] is taken.
			int rank = (int)args.values[args.count - 1];
			ArchiveCodec.sortHead(args.values, args.count - 1);
			
			this.result = new NumericFormat(null, args.values[rank - 1], false);
		}
		else
		{
			valueType = ValueTypes.CellType._ct_error_value;
			this.result = new ErrorValueCell(null, FunctionEnums.WseResult._wse_invalid_number);
		}
		
		return valueType;
	}

	@Override
	public FunctionEnums.ArgMatch argumentMode(Expression node, int argNo)
	{
		FunctionEnums.ArgMatch i = FunctionEnums.ArgMatch._faes_invalid;
		
		// The first argument is used as is; every later one is looked up strictly.
		i = (argNo == 0) ? FunctionEnums.ArgMatch._faes_use : FunctionEnums.ArgMatch._faes_lookup_strict;
		
		return i;
	}

	@Override
	public void prepareArgs(EvalContext context, ArrayValue node, NodeList list)
	{
		evaluateIndexed(context, node, list);
	}

	@Override
	public boolean isCompatible(Expression node, Expression cell, EvalContext context, NodeList list, ErrorState errorState)
	{
		// Boolean cells are refused even when evaluateBoolean accepts them.
		return WorksheetFunctions.evaluateBoolean(cell, context, true, list, errorState) && !(cell instanceof BooleanFormat);
	}

	@Override
	public FunctionEnums.WseResult getMissingArgError()
	{
		return FunctionEnums.WseResult._wse_invalid_number;
	}

	@Override
	public FunctionEnums.WseResult getInvalidValueError()
	{
		return FunctionEnums.WseResult._wse_invalid_value;
	}

	@Override
	public FunctionEnums.WseResult getInvalidNumberError()
	{
		return FunctionEnums.WseResult._wse_invalid_number;
	}
}
