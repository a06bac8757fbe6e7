/*
 * Renders as the next-to-top operand, then "*", then the top operand, by way of evaluateUnary. The
 * result is null when fewer than two operands are on the walker.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class MultiplyNode extends FormulaNode {

	public MultiplyNode(int flags) {
		super(flags);
	}

	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet,
			char row, char column) {
		return evaluateUnary(walker, new MutableString("*"));
	}

	@Override
	public void release() {
		//Nothing to release 
	}

}
