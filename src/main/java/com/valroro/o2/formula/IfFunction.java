/*
 * Implements the IF worksheet function with two or three arguments, resolving only the selected
 * branch. For a scalar condition it picks the second or third argument. For an array condition it
 * builds a new array cell by cell, taking each cell's value from the chosen branch at the same
 * position. A result left null ends as an ErrorValueCell carrying errorCode, and the result's type
 * is stored in resultType.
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
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class IfFunction extends FunctionBase {
	public IfFunction() {
		super(
	              FunctionGroup._fng_logical,
		        FunctionId._fn_if,
	             new MutableString("IF"),
		      CellType._ct_invalid,
		      DataType._dt_general, 2, 3,
		      new MutableString("The IF() function returns the second argument if the first evaluates to true and the third argument otherwise.")
		);
		this.lazyArgs = true;
		this.argMatch = ArgMatch._faes_lookup;
		this.rangeAware = true;
	}

	@Override
	public FunctionBase copy() {
	    return new IfFunction();
	}

	@Override
	public ArgList createNode(EvalContext context, ArrayValue args, int flags) {
	    return new IfNode(this, args);
	}
	
	@Override
	public void evaluate(EvalContext ctx, ArrayValue args, NodeList nodes) {
	    // Stays _wse_invalid_value unless a scalar condition is itself an error; it is used only
	    // when result is still null at the end.
	    WseResult errorCode =  WseResult._wse_invalid_value;
		Expression arg1 = (Expression)ArchiveCodec.itemAt2(args, 0);
		Expression arg2 = (Expression)ArchiveCodec.itemAt2(args, 1);
		Expression arg3 = (Expression)ArchiveCodec.itemAt(args,2);
		// When WorksheetFunctions.isArrayRange accepts the condition, none of the branches below
		// run.
		if (! WorksheetFunctions.isArrayRange(arg1, ctx)) {
			ErrorState errors = new ErrorState();
			if (arg1 instanceof ArrayOperand) {
			    NodeList cells = ArchiveCodec.getDefaultState();
			    int width = ((ArrayOperand)arg1).getWidth(ctx);
				int height = ((ArrayOperand)arg1).getHeight(ctx);
				// x walks the width and y the height; each outer pass builds one inner list, which
				// is then appended to cells.
				for (int x = 0; x < width; ++x) {
				    NodeList row = ArchiveCodec.getDefaultState();
				    for (int y = 0; y < height; ++y) {
				        Expression cell = ((ArrayOperand)arg1).getCellAt(y, x, ctx, errors);
				        CellType cellType = cell.getType(ctx, nodes);
				        Expression cellResult = null;
				        // Stays invalid value when the cell is neither an error nor passes
				        // isVolatile, so such cells become invalid-value errors below.
				        WseResult cellError = WseResult._wse_invalid_value;
						if (cellType == CellType._ct_error_value) {
							cellError = cell.getError(ctx, nodes);
						} else if (WorksheetFunctions.isVolatile(cell, ctx, nodes, errors)) {
							// When isErrorValue is true the second argument is used, otherwise the
							// third; with no third argument and exactly two arguments given, a
							// FALSE value is used instead.
							if (WorksheetFunctions.isErrorValue(cell, ctx, nodes, errors))
								cellResult = arg2;
							else if (arg3 != null)
								cellResult = arg3;
							else if (ArchiveCodec.countItems2(args) == 2)
								cellResult = (Expression) new BooleanFormat(null, false, false).duplicate();
							// An array branch contributes only the cell at the same position; for
							// example, a condition 3 wide against a branch 2 wide gives N/A in the
							// third column.
							if (cellResult instanceof ArrayOperand) {
								if ((x < ((ArrayOperand)cellResult).getWidth(ctx)) && (y < ((ArrayOperand)cellResult).getHeight(ctx)))
									cellResult = ((ArrayOperand)cellResult).getCellAt(y, x, ctx, errors);
								else {
									cellError = WseResult._wse_n_a;
									cellResult = null;
								}
							}
							if ((cellResult != null) && (! WorksheetFunctions.isArrayRange(cellResult, ctx))) {
								cellResult = cellResult.resolveRefs(ctx, nodes, null);
							}
						} else {
							cellResult = null;
						}
						// A cell left without a value becomes an error cell, or 0.0 when its
						// recorded error is _wse_no_error.
						if (cellResult == null) {
							if (cellError != WseResult._wse_no_error)
								cellResult = new ErrorValueCell(null, cellError);
							else
								cellResult = new NumericFormat(null, 0.0, false);
						}
						ArchiveCodec.appendItem(row, cellResult, false);
				    }
					ArchiveCodec.appendItem(cells, (BaseValue) row, false);
				}
				result = new ArrayOperand(null, cells, true);
			} else {
				arg1 = WorksheetFunctions.dereference(arg1, ctx);
				CellType arg1Type = (arg1 != null)?arg1.getType(ctx, nodes):CellType._ct_empty;
				if (arg1Type == CellType._ct_error_value) {
					errorCode = arg1.getError(ctx, nodes);
				} else if (WorksheetFunctions.isVolatile(arg1, ctx, nodes, errors)) {
				    // Putting the false case into arg2 lets the code below treat both branches
				    // alike; a missing third argument leaves arg2 null.
				    if (! WorksheetFunctions.isErrorValue(arg1, ctx, nodes, errors))
				        arg2 = arg3;
					// A branch that isArrayRange accepts is not assigned to result here, so the
					// error fallback at the end can apply.
					if (! WorksheetFunctions.isArrayRange(arg2, ctx)) {
					    // With no selected branch, a two-argument IF whose condition fails
					    // isErrorValue gives FALSE; otherwise the value is 0.0.
					    if (arg2 != null) {
					        result = arg2.resolveRefs(ctx, nodes, null);
						    result = (result != null)?result:new NumericFormat(null, 0.0, false);
					    } else if ((ArchiveCodec.countItems2(args) == 2) && (! WorksheetFunctions.isErrorValue(arg1, ctx, nodes, errors)))
					        result = new BooleanFormat(null, false, false);
					    else
					        result = new NumericFormat(null, 0.0, false);
					}
				}
			}
			if (errors != null) errors.release();
		}
		if (result == null)
		    result = new ErrorValueCell(null, errorCode);
		resultType = result.getType(ctx, nodes);
	}

}
