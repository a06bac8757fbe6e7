/*
 * Array operator whose evaluate hands back the scratch buffer from ArchiveCodec and whose copies
 * are RowSpanOperator nodes; its count and list handling come from ArrayOperator.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;

class EmptyArrayOperator extends ArrayOperator
{
	// constructors
	public EmptyArrayOperator(int currentTokenType)
	{
		super(currentTokenType);
	}

	@Override
	public MutableString evaluate(BorderWalker borderWalker, Worksheet2 sheet, char rowIndex, char colIns)
	{
		MutableString result = ArchiveCodec.getScratchBuffer();

		return result;
	}

	@Override
	public FormulaNode copyNode()
	{
		return new RowSpanOperator(6160);
	}

	@SuppressWarnings("unused")
	@Override
	public void dispose()
	{
	}
}
