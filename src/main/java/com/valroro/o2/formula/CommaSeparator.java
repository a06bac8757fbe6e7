package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class CommaSeparator extends FormulaNode {
	/// Constructor
	/// <param name='_nNodeType'>Type of Node</param>
	public CommaSeparator(int _nNodeType) {
	  super(_nNodeType);
	}
	
	/// Evaluate node and return the result
	@Override
	public MutableString evaluate(BorderWalker cf, Worksheet2 pWB, char row, char column) {
	  // Passes "," to evaluateUnary, the same path HyphenSeparator uses for "-".
	  MutableString sResult = new MutableString(",");
	  return evaluateUnary(cf, sResult);
	}
	
	/// Release any resources
	@Override
	public void onRelease() {

	}
}
