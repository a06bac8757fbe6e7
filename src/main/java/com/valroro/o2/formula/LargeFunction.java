/*
 * Implements LARGE as a statistics aggregate taking exactly two arguments. The numeric values are
 * collected into a NumericArrayValue. resultType takes the last collected value as the rank n,
 * picks from the sorted data before it, and stores the pick or an error in result.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.ArgMatch;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.o2.formula.FunctionTypes.WseResult;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class LargeFunction extends AggregateFunction {
	public LargeFunction() {
		super(FunctionGroup._fng_statistics, FunctionId._fn_large, new MutableString("LARGE"), CellType._ct_number, DataType._dt_general, 2, 2, new MutableString("The LARGE() function returns the nth largest number."));
		argMatch = ArgMatch._faes_lookup_strict;
	}

	@Override
	public FunctionBase duplicate() {
		return new LargeFunction();
	}

	@Override
	public ArgList createArgs(EvalContext evalContext, ArrayValue args, int num_dims) {
		return new NumericArrayValue(this, args, num_dims);
	}

	@Override
	public CellType resultType(NumericArrayValue workArgs) {
		CellType cellType = CellType._ct_number;
		// Fewer than two collected values leaves no data or no rank, so the result is an
		// invalid-number error.
		if (workArgs.count >= 2) {
			// the last value is the rank n, the ones before it are the data
			int n = (int)workArgs.values[workArgs.count - 1];
			ArchiveCodec.sortHead(workArgs.values, workArgs.count - 1);
			// Index count-1-n counts n places back from the end of the sorted data. With count 4
			// and n 1 it is index 2, the last of the three data values.
			double number = workArgs.values[workArgs.count - 1 - n];
			result = new NumericFormat(null, number, false);
		} else {
			cellType = CellType._ct_error_value;
			result = new ErrorValueCell(null, WseResult._wse_invalid_number);
		}
		return cellType;
	}

	@Override
	public ArgMatch argMatchFor(Expression operand, int operand_index) {
		// Only the first operand is used as given; every later one takes strict lookup.
		ArgMatch alt = ArgMatch._faes_invalid;
		if (operand_index == 0) {
			alt = ArgMatch._faes_use;
		} else {
			alt = ArgMatch._faes_lookup_strict;
		}
		return alt;
	}

	@Override
	public void evaluate(EvalContext context, ArrayValue args, NodeList resource) {
		evaluateIndexed(context, args, resource);
	}

	@Override
	public boolean isValidArg(Expression arg, Expression CondExpr, EvalContext context, NodeList resource, ErrorState errorTracker) {
		// An argument counts only if its condition evaluates to true and is not itself a
		// BooleanFormat.
		return WorksheetFunctions.evaluateBoolean(CondExpr, context, true, resource, errorTracker) && !(CondExpr instanceof BooleanFormat);
	}

	@Override
	public WseResult numberErrorCode() {
		return WseResult._wse_invalid_number;
	}

	@Override
	public WseResult valueErrorCode() {
		return WseResult._wse_invalid_value;
	}

	@Override
	public WseResult fallbackErrorCode() {
		return WseResult._wse_invalid_number;
	}

}
