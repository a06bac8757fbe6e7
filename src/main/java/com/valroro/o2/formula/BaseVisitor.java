/*
 * Supplies do-nothing visit callbacks for four output holder types: text, boolean, double and 2D
 * point. Each receives the evaluation context, the expression node, a row and column, the argument
 * list and the error state. A subclass overrides only the overloads for the result types it
 * produces; any other type is ignored silently.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableDouble;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class BaseVisitor extends BaseValue {

	public void visit(EvalContext outContext, Expression node,
			TextBuilder outValue, int row, int col, NodeList args,
			ErrorState errorState) {
		// Intentional no-op
	}

	public void visit(EvalContext outContext, Expression node,
			BoolHolder outValue, int row, int col, NodeList args,
			ErrorState errorState) {
		// Intentional no-op
	}

	public void visit(EvalContext outContext, Expression node,
			MutableDouble outValue, int row, int col, NodeList args,
			ErrorState errorState) {
		// Intentional no-op
	}

	public void visit(EvalContext outContext, Expression node,
			Geometry.Point2 outValue, int row, int col, NodeList args,
			ErrorState errorState) {
		// Intentional no-op
	}

	
}
