/*
 * Spreadsheet DEGREES function that takes exactly one argument. resolveType and checkError use the
 * same test: an array range is rejected, and a text value is rejected when evaluateBoolean returns
 * false for it. resolveType reports a rejection as an error cell type, and checkError reports it
 * as an invalid-value result. evaluate converts the dereferenced argument to a double and scales
 * it by 180 over pi.
 */
package com.valroro.o2.formula;

public class DegreesFunction extends FunctionBase
{

	public DegreesFunction()
	{
		/* group, id, name, result type, data type, min args, max args, description */
		super(FunctionConstants.FunctionGroup._fng_trignometry, FunctionConstants.FunctionId._fn_degrees,
			new com.valroro.text.MutableString("DEGREES"), ValueTypes.CellType._ct_number,
			ValueTypes.DataType._dt_general, 1, 1,
			new com.valroro.text.MutableString("The DEGREES() function converts an angle in radians into degrees."));
		this.scalarOnly = true;
		return;
	}
	
	@Override
	public FunctionBase createInstance()
	{
		// Each call builds a new object, so instances share no state.
		return new DegreesFunction();
	}

	@Override
	public ValueTypes.CellType resolveType
	(
		EvalContext ctx, com.valroro.text.ArrayValue args,
		com.valroro.text.NodeList cast, ValueTypes.Options cmpOp, ErrorState error
	)
	{
		// Starts from the number result type set in the constructor and changes to an error type
		// only when the argument is rejected.
		ValueTypes.CellType cellType = this.resultType;
		Expression arg = (Expression) com.valroro.datetime.ArchiveCodec.itemAt2(args, 0);
		
		if (WorksheetFunctions.isArrayRange(arg, ctx))
		{
			cellType = ValueTypes.CellType._ct_error_value;
		}
		else
		{
			// The type test runs on the dereferenced value, not on the expression as written.
			arg = WorksheetFunctions.dereference(arg, ctx);
			if (WorksheetFunctions.typeOfValue(arg, ctx, cast) == ValueTypes.CellType._ct_text &&
				!WorksheetFunctions.evaluateBoolean(arg, ctx, true, cast, error))
			{
				cellType = ValueTypes.CellType._ct_error_value;
			}
		}
		return cellType;
	}
	
	@Override
	public void evaluate(
		EvalContext ctx, Expression value, com.valroro.text.MutableDouble result,
		int start, int length, ArgList args,
		com.valroro.text.NodeList cast, ErrorState error)
	{
		value = WorksheetFunctions.dereference(value, ctx);
		
		// With a null result neither step runs, so the argument is never converted.
		if (result != null) result.setValue(WorksheetFunctions.doubleValueOf(value, ctx, cast, error));
		// Example: 3.14159265358979 gives 180, and 1 gives about 57.2958.
		if (result != null) result.setValue(result.getValue() * 180 / 3.14159265358979);
		return;
	}
	
	@Override
	public void checkError(
		EvalContext ctx, Expression value, FunctionConstants.Point2 result,
		int start, int length, ArgList args,
		com.valroro.text.NodeList cast, ErrorState error)
	{
		FunctionConstants.WseResult wse = FunctionConstants.WseResult._wse_no_error;
		
		if (WorksheetFunctions.isArrayRange(value, ctx))
		{
			wse = FunctionConstants.WseResult._wse_invalid_value;
		}
		else
		{
			value = WorksheetFunctions.dereference(value, ctx);
			// A null value counts as empty, which is not text, so it passes the check.
			if (((value != null) ? value.getType(ctx, cast) : ValueTypes.CellType._ct_empty) ==
					ValueTypes.CellType._ct_text &&
				!WorksheetFunctions.evaluateBoolean(value, ctx, true, cast, error))
			{
				wse = FunctionConstants.WseResult._wse_invalid_value;
			}
		}
		if (result != null) result.setResult(wse);
		return;
	}
}
