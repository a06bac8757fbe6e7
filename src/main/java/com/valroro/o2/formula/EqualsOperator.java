/*
 * Formula token whose evaluate builds its text through evaluateUnary with "=" as the operator
 * text, and which owns no state to release.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class EqualsOperator extends FormulaNode
{
	// constructors
	public EqualsOperator(int targetNodeType)
	{
		super(targetNodeType);
	}

	@Override
	public MutableString evaluate(BorderWalker borderWalker, Worksheet2 sheet, char rowIndex, char colIns)
	{
		// just unary, prepend the operator text to the operand...
		MutableString result = evaluateUnary(borderWalker, new MutableString("="));

		return result;
	}

	@SuppressWarnings("unused")
	@Override
	public void dispose()
	{
	}
}
