/*
 * Formula node that renders as the error value for code 42, handed to autorelease before it is
 * returned.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class ErrorNode extends FormulaNode {

	public ErrorNode(int flags) {
		super(flags);
	}

	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet,
			char row, char column) {
		MutableString errValue = ErrorValues.errorValueOf(42); 
		if(errValue != null) {
			errValue.autorelease();
		}
		return errValue;
	}

	@Override
	public void release() {
		// Nothing to release
	}

}
