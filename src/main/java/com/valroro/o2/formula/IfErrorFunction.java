/*
 * Implements the IFERROR worksheet function: it registers the name and description, builds an
 * IfErrorNode for each call and, at evaluation, resolves only one of its two argument expressions.
 * A first argument of error type selects the second expression, anything else keeps the first, and
 * the chosen value's type is stored in resultType.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.FunctionTypes.FunctionGroup;
import com.valroro.o2.formula.FunctionTypes.FunctionId;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class IfErrorFunction extends FunctionBase {
	public IfErrorFunction() {
		super(
	              FunctionGroup._fng_logical,
		    FunctionId._fn_if_error,
	             new MutableString("IFERROR"),
		     CellType._ct_invalid,
		     DataType._dt_general,
		     2,
		     2,
    		new MutableString("The IFERROR() function returns the first argument if it is not an error and the second argument otherwise.")
    	);
		this.lazyArgs = true;
		this.rangeAware = true;
		this.errorSafe = true;
	}

	@Override
	public FunctionBase copy() {
	    return new IfErrorFunction();
	}

	@Override
	public ArgList createNode(EvalContext context, ArrayValue args, int flags) {
	    return new IfErrorNode(this, args);
	}
	
	@Override
	public void evaluate(EvalContext ctx, ArrayValue args, NodeList nodes) {

		Expression arg1 = (Expression)ArchiveCodec.itemAt2(args, 0);
		Expression arg2 = (Expression)ArchiveCodec.itemAt2(args, 1);

		// A missing first argument counts as empty, not as an error, so it yields the numeric 0.0
		// below instead of falling through to the second argument.
		CellType arg1Type = (arg1 != null)?arg1.getType(ctx, nodes):CellType._ct_empty;
		if (arg1Type != CellType._ct_error_value){
			result = (arg1 != null)?arg1.resolveRefs(ctx, nodes, null):new NumericFormat(null, 0.0, false);
		} else {
			result = (arg2 != null)?arg2.resolveRefs(ctx, nodes, null):new NumericFormat(null, 0.0, false);
		}
		// resolveRefs may return null, and then resultType becomes empty while result stays null.
		resultType = (result != null)?result.getType(ctx, nodes):CellType._ct_empty;
	}

}
