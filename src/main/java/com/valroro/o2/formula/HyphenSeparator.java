package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class HyphenSeparator extends FormulaNode {
	/// Constructor
	/// <param name='_nNodeType'>Type of Node</param>
	public HyphenSeparator(int _nNodeType) {
	  super(_nNodeType);
	}
	
	/// Evaluate node and return the result
	@Override
	public MutableString evaluate(BorderWalker cf, Worksheet2 pWB, char row, char column) {
	  // Passes "-" to evaluateUnary; MinusOperator passes the same text to evaluateBinary instead.
	  MutableString sResult = new MutableString("-");
	  return evaluateUnary(cf, sResult);
	}
	
	/// Release any resources
	@Override
	public void onRelease() {
	
	}


}
