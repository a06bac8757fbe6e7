package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class MinusOperator extends FormulaNode {
	
     /// Constructor
     /// <param name='_nNodeType'>Type of Node</param>
     public MinusOperator(int _nNodeType) {
   		  super(_nNodeType);
     }

     /// Evaluate node and return the result
     @Override
     public MutableString evaluate(BorderWalker cf, Worksheet2 pWB, char row, char column) {
   	      // Renders "-" as a binary operator with no third argument. SignPrefixParser creates it
   	      // with node type 19.
   	      MutableString sResult = new MutableString("-");
     	  return evaluateBinary(cf, sResult, null);
     }
     
     /// Release any resources
     @Override
     public void onRelease() {

     }
}
