package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * Ptg representation defines a less than operation
 *
 */
class LessThanOp extends FormulaNode
{
	public LessThanOp(int ptg)
	{
		super(ptg);
	}

	@Override
	public MutableString evaluate(BorderWalker line, Worksheet2 parent, char row, char col)
	{
		// Combines the operands through evaluateUnary with "<" as the operator text.
		return evaluateUnary(line, new MutableString("<"));
	}

	/**
	 * @see com.valroro.o2.formula.FormulaNode#release()
	 */
	public void release()
	{
	}
}
