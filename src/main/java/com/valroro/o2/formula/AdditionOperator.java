/*
 * Formula node for a plus sign that renders itself through the base class's unary evaluation with
 * a "+" symbol.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class AdditionOperator extends FormulaNode {
	public AdditionOperator(int flags) {
		super(flags);
	}
	@Override
	public MutableString evaluate(BorderWalker expr, Worksheet2 sheet, char row, char col) {
		MutableString result = null;
		result = evaluateUnary(expr, new MutableString("+"));
		return result;
	}
	@Override
	public void dispose() {
	}
}
