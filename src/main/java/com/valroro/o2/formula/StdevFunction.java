/*
 * STDEV, STDEVP, STDEVA and STDEVPA share one class, selected by functionId. The constructor sets
 * the name and description for the id. Evaluation reuses evaluateAggregate from the base class,
 * with its own acceptance test and error codes. computeStdev turns the collected values into a
 * standard deviation, dividing by n - 1 for STDEV and STDEVA and by n for STDEVP and STDEVPA.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class StdevFunction extends AggregateFunction {
	
	public StdevFunction(FunctionEnums.FunctionId functionId) {
		// Takes one argument at minimum and has no practical maximum. Name and description are
		// filled in below.
		super(FunctionEnums.FunctionGroup._fng_statistics, functionId, null, CellEnums.CellType._ct_number, CellEnums.DataType._dt_general, 1, Integer.MAX_VALUE, null);
		{
			switch (functionId) {
			case _fn_stdev:
				setName(new MutableString("STDEV"));
				setDescription(new MutableString("The STDEV() function estimates the standard deviation based on a sample. Logical values and text are ignored."));
				break;
			case _fn_stdevp:
				setName(new MutableString("STDEVP"));
				setDescription(new MutableString("The STDEVP() function estimates the standard deviation based on the entire population. Logical values and text are ignored."));
				break;
			case _fn_stdeva:
				setName(new MutableString("STDEVA"));
				setDescription(new MutableString("The STDEVA() function estimates the standard deviation based on a sample. Text and the logical value FALSE are treated as zero. The logical value TRUE is treated as 1."));
				break;
			case _fn_stdevpa:
				setName(new MutableString("STDEVPA"));
				setDescription(new MutableString("The STDEVPA() function estimates the standard deviation based on the entire population. Text and the logical value FALSE are treated as zero. The logical value TRUE is treated as 1."));
				break;
			// Any other id leaves the name and description null.
			default:
				break;
			}
		}
		argMatch = FunctionEnums.ArgMatch._faes_use;
	}
	
	@Override
	public FunctionBase copy() {
		// A copy is a fresh instance built from the same id, so only what the constructor sets
		// carries over.
		return new StdevFunction(functionId);
	}
	
	@Override
	public ArgList createCalcState(EvalContext context, ArrayValue args, int count) {
		// Builds the list directly, so the newArgList and newIterator links of the base chain are
		// not used by this class.
		return new NumericArrayValue(this, args, count);
	}
	
	@Override
	public CellEnums.CellType computeStdev(NumericArrayValue vals) {
		CellEnums.CellType returnVal = CellEnums.CellType._ct_number;
		FunctionEnums.WseResult errorCode = FunctionEnums.WseResult._wse_invalid_value;
		// The mean is computed only for a non-empty list. With no values the sum stays 0 and the
		// divisor decides.
		double avg = vals.count > 0 ? ArchiveCodec.average(vals.values, vals.count) : 0.0;
		double sum = 0.0;
		for ( int i = 0; i < vals.count; i++ ) {
			double deviation = vals.values[i] - avg;
			sum += deviation * deviation;
		}
		// Sample variants divide by n - 1.
		boolean sampleStdev = functionId == FunctionEnums.FunctionId._fn_stdev || functionId == FunctionEnums.FunctionId._fn_stdeva;
		// Example: for 2, 4, 4, 4, 5, 5, 7, 9 the mean is 5 and the sum of squares is 32. STDEVP
		// gives sqrt(32 / 8) = 2 and STDEV gives sqrt(32 / 7) ≈ 2.14. A single value gives divisor
		// 0 for STDEV, and an empty list gives -1; both lead to _wse_div_by_zero.
		int divisor = vals.count - (sampleStdev ? 1 : 0);
		if ( divisor > 0 ) {
			double stdev = MathUtil.sqrt(sum / divisor);
			
			result = new NumericFormat(null, stdev, false);
		} else {
			returnVal = CellEnums.CellType._ct_error_value;
			errorCode = FunctionEnums.WseResult._wse_div_by_zero;
		}
		if ( returnVal == CellEnums.CellType._ct_error_value ) {
			result = new ErrorValueCell(null, errorCode);
		}
		return returnVal;
	}
	
	@Override
	public void evaluate(EvalContext location, ArrayValue args, NodeList functionArguments) {
		evaluateAggregate(location, args, functionArguments);
	}
	
	@Override
	public boolean acceptsArgument(Expression arrayArg, Expression node, EvalContext location, NodeList functionArguments, ErrorState outErr) {
		boolean returnVal = true;
		// For STDEV and STDEVP, a value is rejected when WorksheetFunctions.evaluateBoolean
		// returns false for it or when it is a BooleanFormat node. STDEVA and STDEVPA use the base
		// test, which takes only numbers.
		if ( functionId == FunctionEnums.FunctionId._fn_stdev || functionId == FunctionEnums.FunctionId._fn_stdevp ) {
			boolean isNum = WorksheetFunctions.evaluateBoolean(node, location, true, functionArguments, outErr);
			if ( !isNum || node instanceof BooleanFormat ) {
				returnVal = false;
			}
		} else {
			returnVal = super.acceptsArgument(arrayArg, node, location, functionArguments, outErr);
		}
		return returnVal;
	}
	
	@Override
	public FunctionEnums.WseResult getFailedCellError() {
		// A referenced cell whose value is rejected, and a reference with no target below, both
		// report _wse_div_by_zero rather than the base class's invalid value.
		return FunctionEnums.WseResult._wse_div_by_zero;
	}
	
	@Override
	public FunctionEnums.WseResult getInvalidValueError() {
		return FunctionEnums.WseResult._wse_invalid_value;
	}
	
	@Override
	public FunctionEnums.WseResult getEmptyCellError() {
		return FunctionEnums.WseResult._wse_div_by_zero;
	}
}
