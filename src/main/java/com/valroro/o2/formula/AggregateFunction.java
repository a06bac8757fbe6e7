/*
 * Evaluates aggregate worksheet functions over their arguments in two passes. The first pass
 * counts the accepted values and the second stores them in a list sized from that count.
 * validateArgs passes through accumulate and prepareArgs to evaluateAggregate. evaluateIndexed is
 * a variant that also reads a 1-based index from the second argument. Each step (making the list,
 * accepting a value, computing the result, choosing an error) is a chain of overridable methods,
 * so a subclass replaces one link and the rest still route to it. Both evaluators end by setting
 * the inherited result and resultType fields.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class AggregateFunction extends FunctionBase {
	
	public AggregateFunction(FunctionEnums.FunctionGroup group, FunctionEnums.FunctionId function, MutableString name, CellEnums.CellType returnType, CellEnums.DataType returnDataType, int minArgs, int maxArgs, MutableString description) {
		super(group, function, name, returnType, returnDataType, minArgs, maxArgs, description);
	}

	// The whole call goes to accumulate; a subclass overrides one of the names and calls
	// evaluateAggregate or evaluateIndexed.
	@Override
	public void validateArgs(EvalContext location, ArrayValue args, NodeList functionArguments) {
		accumulate(location, args, functionArguments);
	}

	public void accumulate(EvalContext location, ArrayValue args, NodeList functionArguments) {
		prepareArgs(location, args, functionArguments);
	}

	public void prepareArgs(EvalContext location, ArrayValue args, NodeList functionArguments) {
		evaluateAggregate(location, args, functionArguments);
	}

	// The list the accepted values are collected in, for count values. Subclasses override one
	// of these names; createCalcState is the one to call.
	public ArgList createCalcState(EvalContext location, ArrayValue args, int count) {
		return newArgList(location, args, count);
	}

	public ArgList newArgList(EvalContext location, ArrayValue args, int count) {
		return newIterator(location, args, count);
	}

	public ArgList newIterator(EvalContext location, ArrayValue args, int count) {
		// evaluateAggregate and evaluateIndexed cast whatever createCalcState returns to
		// NumericArrayValue, so an override must return that type or the cast fails.
		return new NumericArrayValue(this, args, count);
	}

	// Whether a value (node, or a cell of the range or array node) is taken. Subclasses override
	// one of these names; acceptsArgument is the one to call. Numbers are taken.
	public boolean acceptsArgument(Expression node, Expression value, EvalContext location, NodeList functionArguments, ErrorState err) {
		return acceptsArgs(node, value, location, functionArguments, err);
	}

	public boolean acceptsArgs(Expression node, Expression value, EvalContext location, NodeList functionArguments, ErrorState err) {
		return isValidArg(node, value, location, functionArguments, err);
	}

	public boolean isValidArg(Expression node, Expression value, EvalContext location, NodeList functionArguments, ErrorState err) {
		return isCompatible(node, value, location, functionArguments, err);
	}

	public boolean isCompatible(Expression node, Expression value, EvalContext location, NodeList functionArguments, ErrorState err) {
		// A null value is rejected outright. Otherwise only the reported type decides, so a text
		// cell holding digits is not taken.
		return value != null && value.getType(location, functionArguments) == CellEnums.CellType._ct_number;
	}

	// The result from the collected values; it sets result and returns its type. Subclasses
	// override one of these names; computeStdev is the one to call.
	public CellEnums.CellType computeStdev(NumericArrayValue values) {
		return computeResult(values);
	}

	public CellEnums.CellType computeResult(NumericArrayValue values) {
		return evaluate(values);
	}

	public CellEnums.CellType evaluate(NumericArrayValue values) {
		return resultType(values);
	}

	public CellEnums.CellType resultType(NumericArrayValue values) {
		// The base result type is _ct_invalid and result is left untouched. A subclass must
		// override this chain to produce a value.
		return CellEnums.CellType._ct_invalid;
	}

	// The errors of a rejected direct reference, of a missing referenced cell and of a rejected
	// plain value. Subclasses override one of the names of each chain.
	public FunctionEnums.WseResult getFailedCellError() {
		// Every default chain in this class ends at _wse_invalid_value. Overriding any link of a
		// chain changes the code returned through that chain's entry name.
		return getNonNumericError();
	}

	public FunctionEnums.WseResult getNonNumericError() {
		return getArgumentError();
	}

	public FunctionEnums.WseResult getArgumentError() {
		return getNumericError();
	}

	public FunctionEnums.WseResult getNumericError() {
		return getInvalidNumberError();
	}

	public FunctionEnums.WseResult getInvalidNumberError() {
		return numberErrorCode();
	}

	public FunctionEnums.WseResult numberErrorCode() {
		return FunctionEnums.WseResult._wse_invalid_value;
	}

	public FunctionEnums.WseResult getEmptyCellError() {
		return getNoDataError();
	}

	public FunctionEnums.WseResult getNoDataError() {
		return getMissingArgError();
	}

	public FunctionEnums.WseResult getMissingArgError() {
		return fallbackErrorCode();
	}

	public FunctionEnums.WseResult fallbackErrorCode() {
		return FunctionEnums.WseResult._wse_invalid_value;
	}

	public FunctionEnums.WseResult getInvalidValueError() {
		return getValueError();
	}

	public FunctionEnums.WseResult getValueError() {
		return getAggregateError();
	}

	public FunctionEnums.WseResult getAggregateError() {
		return valueErrorCode();
	}

	public FunctionEnums.WseResult valueErrorCode() {
		return FunctionEnums.WseResult._wse_invalid_value;
	}
	
	/**
	 * Walks every argument twice. Range cells, array cells, a referenced cell and a plain value
	 * each go through acceptsArgument. Accepted values are converted with
	 * WorksheetFunctions.doubleValueOf and added to the list. The list is then handed to
	 * computeStdev, unless an argument produced an error.
	 */
	public void evaluateAggregate(EvalContext location, ArrayValue args, NodeList functionArguments) {
		// The count is only meaningful after pass 0. It sizes the list, so both passes must call
		// acceptsArgument the same way for the adds to match it.
		int count = 0;
		CellEnums.CellType returnVal = CellEnums.CellType._ct_invalid;
		// Used only when returnVal ends as _ct_error_value. It is replaced by the chain matching
		// the failing argument kind.
		FunctionEnums.WseResult errorCode = FunctionEnums.WseResult._wse_invalid_value;
		NumericArrayValue vals = null;
		for ( int i = 0; i < 2; i++ ) {
			// Create the value list once the counting pass is done.
			if ( i == 1 ) {
				vals = (NumericArrayValue) createCalcState(location, args, count);
			}
			// The argument count is re-read on each pass, which keeps the two passes over the same
			// items.
			int numCalcArgs = ArchiveCodec.countItems(args);
			// For each parameter...
			for ( int p = 0; p < numCalcArgs; p++ ) {
				Expression node = (Expression) ArchiveCodec.itemAt2(args, p);
				Expression cellToUse;
				// For each cell in a range, array of parameter...
				if ( node instanceof RangeReference ) {
					// A range cell with no target or no node is skipped without an error, unlike a
					// direct cell reference below.
					int numCells = node.getCellCount(location);
					for ( int c = 0; c < numCells; c++ ) {
						FormulaCell3 aCell = ((RangeReference) node).cellAtIndex(c, location, null);
						cellToUse = (aCell != null) ? aCell.getNode(functionArguments) : null;
						// The cell's own location is used both for accepting and for converting
						// its value, so relative parts of its node resolve where the cell lives.
						EvalContext valueLocation = (aCell != null) ? aCell.getLocation() : null;
						if ( cellToUse != null && acceptsArgument(node, cellToUse, valueLocation, functionArguments, null) ) {
							if ( i == 0 ) {
								// Counting pass, ignore actual value.
								count++;
							} else {
								vals.add(WorksheetFunctions.doubleValueOf(cellToUse, valueLocation, functionArguments, null));
								returnVal = CellEnums.CellType._ct_number;
							}
						}
					}
				} else if ( node instanceof ArrayOperand ) {
					// Array elements have no location of their own and are evaluated at the
					// formula's location.
					int w = ((ArrayOperand) node).getWidth(location);
					int h = ((ArrayOperand) node).getHeight(location);
					for ( int row = 0; row < w; row++ ) {
						for ( int col = 0; col < h; col++ ) {
							cellToUse = node.getCellAt(col, row, location, null);
							if ( acceptsArgument(node, cellToUse, location, functionArguments, null) ) {
								if ( i == 0 ) {
									// Counting pass, ignore actual value.
									count++;
								} else {
									vals.add(WorksheetFunctions.doubleValueOf(cellToUse, location, functionArguments, null));
									returnVal = CellEnums.CellType._ct_number;
								}
							}
						}
					}
				} else if (node instanceof CellRefEval) {
					// A direct reference with no target or node yields getEmptyCellError. A target
					// whose value is rejected yields getFailedCellError. Both set the error state
					// in each pass.
					FormulaCell3 aCell = ((CellRefEval) node).findTarget(location, (ErrorState) null);
					cellToUse = (aCell != null) ? aCell.getNode(functionArguments) : null;
					EvalContext valueLocation = (aCell != null) ? aCell.getLocation() : null;
					if ( cellToUse != null ) {
						if ( acceptsArgument(node, cellToUse, valueLocation, functionArguments, null) ) {
							if ( i == 0 ) {
								// Counting pass, ignore actual value.
								count++;
							} else {
								vals.add(WorksheetFunctions.doubleValueOf(cellToUse, valueLocation, functionArguments, null));
								returnVal = CellEnums.CellType._ct_number;
							}
						} else {
							returnVal = CellEnums.CellType._ct_error_value;
							errorCode = getFailedCellError();
						}
					} else {
						returnVal = CellEnums.CellType._ct_error_value;
						errorCode = getEmptyCellError();
					}
				} else { 
					// A plain value is judged by itself, so node is passed both as the argument
					// and as the value.
					if ( acceptsArgument(node, node, location, functionArguments, null) ) {
						if ( i == 0 ) {
							// Counting pass, ignore actual value.
							count++;
						} else {
							vals.add(WorksheetFunctions.doubleValueOf(node, location, functionArguments, null));
							returnVal = CellEnums.CellType._ct_number;
						}
					} else {
						returnVal = CellEnums.CellType._ct_error_value;
						errorCode = getInvalidValueError();
					}
				}
			}
		}
		// When nothing is accepted and no error occurs, computeStdev still runs, with an empty
		// list, and decides the outcome.
		if ( returnVal != CellEnums.CellType._ct_error_value ) {
			returnVal = computeStdev(vals);
		} else {
			result = new ErrorValueCell(null, errorCode);
		}
		// The list is disposed after computeStdev returns, so a result must not keep a reference
		// into it.
		if ( vals != null ) {
			vals.dispose();
		}
		resultType = returnVal;
	}
	
	/**
	 * Collects values from the first argument only, using the same two-pass scheme. The second
	 * argument must be accepted as a value. Its number, truncated to int, must lie in
	 * 1..vals.count, and the list then has selectIndex called with it before computeStdev. Errors
	 * are gathered into outErr, which is disposed at the end.
	 */
	public void evaluateIndexed(EvalContext location, ArrayValue args, NodeList functionArguments) {
		ErrorState outErr = new ErrorState();
		// Starts as an error, so returnVal becomes _ct_number only if at least one value is stored
		// in the second pass.
		CellEnums.CellType returnVal = CellEnums.CellType._ct_error_value;
		FunctionEnums.WseResult errorCode = FunctionEnums.WseResult._wse_no_error;
		// The second argument is a 1-based index into the collected values.
		Expression indexNode = (Expression) ArchiveCodec.itemAt2(args, 1);
		NumericArrayValue vals = null;
		if ( acceptsArgument(indexNode, indexNode, location, functionArguments, outErr) ) {
			// The count starts at 1, so the list is created with room for one more than the number
			// of accepted values.
			int count = 1;
			for ( int i = 0; i < 2; i++ ) {
				// Create the value list once the counting pass is done.
				if ( i == 1 ) {
					vals = (NumericArrayValue) createCalcState(location, args, count);
				}
				// Values come from the first argument.
				Expression argsNode = (Expression) ArchiveCodec.itemAt2(args, 0);
				if ( argsNode instanceof RangeReference ) {
					// For each cell in the range.
					int n = argsNode.getCellCount(location);
					for ( int c = 0; c < n; c++ ) {
						FormulaCell3 aCell = ((RangeReference) argsNode).cellAtIndex(c, location, outErr);
						Expression aCellNode;
						if ( aCell != null ) {
							aCellNode = aCell.getNode(functionArguments);
						} else {
							aCellNode = null;
						}
						if ( aCellNode != null ) {
							// Unlike evaluateAggregate, range cells here are accepted and
							// converted at the formula's location, not at the cell's own location.
							if ( acceptsArgument(argsNode, aCellNode, location, functionArguments, outErr) ) {
								if ( i == 0 ) {
									// Counting pass, ignore actual value.
									count++;
								} else {
									vals.add(WorksheetFunctions.doubleValueOf(aCellNode, location, functionArguments, outErr));
									returnVal = CellEnums.CellType._ct_number;
								}
							}
						}
					}
				} else if ( argsNode instanceof ArrayOperand ) {
					// For each cell in the array.
					int w = ((ArrayOperand) argsNode).getWidth(location);
					int h = ((ArrayOperand) argsNode).getHeight(location);
					for ( int row = 0; row < w; row++ ) {
						for ( int col = 0; col < h; col++ ) {
							Expression aCellNode = ((ArrayOperand) argsNode).getCellAt(col, row, location, outErr);
							if ( acceptsArgument(argsNode, aCellNode, location, functionArguments, outErr) ) {
								if ( i == 0 ) {
									// Counting pass, ignore actual value.
									count++;
								} else {
									vals.add(WorksheetFunctions.doubleValueOf(aCellNode, location, functionArguments, outErr));
									returnVal = CellEnums.CellType._ct_number;
								}
							}
						}
					}
				} else if (argsNode instanceof CellRefEval) {
					FormulaCell3 aCell = ((CellRefEval) argsNode).findTarget(location, outErr);
					Expression cellToUse = aCell != null ? aCell.getNode(functionArguments) : null;
					if ( cellToUse != null ) {
						if ( acceptsArgument(argsNode, cellToUse, location, functionArguments, outErr) ) {
							if ( i == 0 ) {
								// Counting pass, ignore actual value.
								count++;
							} else {
								vals.add(WorksheetFunctions.doubleValueOf(cellToUse, location, functionArguments, outErr));
								returnVal = CellEnums.CellType._ct_number;
							}
						} else {
							returnVal = CellEnums.CellType._ct_error_value;
							errorCode = getFailedCellError();
						}
					} else {
						returnVal = CellEnums.CellType._ct_error_value;
						errorCode = getEmptyCellError();
					}
				} else {
					// Aggregate over the parameter.
					if ( acceptsArgument(argsNode, argsNode, location, functionArguments, outErr) ) {
						if ( i == 0 ) {
							// Counting pass, ignore actual value.
							count++;
						} else {
							vals.add(WorksheetFunctions.doubleValueOf(argsNode, location, functionArguments, outErr));
							returnVal = CellEnums.CellType._ct_number;
						}
					} else {
						returnVal = CellEnums.CellType._ct_error_value;
						errorCode = getInvalidValueError();
					}
				}
			}
			// Example: with 3 stored values, an index of 2.7 truncates to 2 and is selected, while
			// 0 or 4 gives _wse_invalid_number.
			if ( returnVal == CellEnums.CellType._ct_number ) {
				int index = (int) indexNode.getNumberValue(location, functionArguments, outErr);
				if ( index > 0 && index <= vals.count ) {
					vals.selectIndex(index);
				} else {
					returnVal = CellEnums.CellType._ct_error_value;
					errorCode = FunctionEnums.WseResult._wse_invalid_number;
				}
			}
		} else {
			returnVal = CellEnums.CellType._ct_error_value;
			// A rejected index that is a range reference gives an invalid-value error. Any other
			// rejected index gives invalid number.
			if ( indexNode instanceof RangeReference ) {
				errorCode = FunctionEnums.WseResult._wse_invalid_value;
			} else {
				errorCode = FunctionEnums.WseResult._wse_invalid_number;
			}
		}
		if ( returnVal != CellEnums.CellType._ct_error_value ) {
			returnVal = computeStdev(vals);
		}
		// This covers error paths where computeStdev never set result. For instance, when no value
		// was stored, errorCode is still _wse_no_error and is turned into _wse_invalid_number.
		if ( result == null ) {
			if ( errorCode == FunctionEnums.WseResult._wse_no_error ) {
				errorCode = FunctionEnums.WseResult._wse_invalid_number;
			}
			result = new ErrorValueCell(null, errorCode);
		}
		if ( vals != null ) {
			vals.dispose();
		}
		resultType = returnVal;
		if ( outErr != null ) {
			outErr.dispose();
		}
	}
}
