/*
 * Call node for IF, made by IfFunction.createNode; its resolved flag starts false.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;

public class IfNode extends ArgList {
	public boolean resolved = false;
	
	public IfNode(FunctionBase _functionSpec, ArrayValue _arguments) {
		super(_functionSpec, _arguments);
		resolved = false;
	}

}
