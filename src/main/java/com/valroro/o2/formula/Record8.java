package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * The text concatenation operator of a stored formula (ptgConcat): renders the two top operands
 * as earlier&later.
 */
class Record8 extends FormulaNode {

	public Record8(int flags) {
		super(flags);
	}

	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet, char row, char column) {
		return evaluateUnary(walker, new MutableString("&"));
	}

	@Override
	public void release() {
	}
}
