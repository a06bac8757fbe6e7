/*
 * Renders as the next-to-top operand, then "^", then the top operand, through evaluateUnary. The
 * result is null with fewer than two operands.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class PowerNode extends FormulaNode {

	public PowerNode(int flags) {
		super(flags);
	}

	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet,
			char row, char column) {
		return evaluateUnary(walker, new MutableString("^"));
	}

	@Override
	public void release() {
		//Nothing to do
	}

}
