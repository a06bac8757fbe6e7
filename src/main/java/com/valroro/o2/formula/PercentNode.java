/*
 * Renders as the top operand followed by "%", with no text before it. evaluateBinary returns null
 * when the walker holds no operand.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class PercentNode extends FormulaNode {

	public PercentNode(int flags) {
		super(flags);
	}

	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet,
			char row, char column) {
		return evaluateBinary(walker, null, new MutableString("%"));
	}

	@Override
	public void release() {
		// Nothing to release
	}

}
