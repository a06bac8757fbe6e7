/*
 * Range operator whose evaluate formats text from its ref through ratioFormat and whose copies are
 * plain ColumnSpanOperator nodes.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class ColumnEndOperator extends RangeOperator
{
	// constructors
	public ColumnEndOperator(int currentTokenType)
	{
		super(currentTokenType);
	}

	@Override
	public MutableString evaluate(BorderWalker borderWalker, Worksheet2 sheet, char rowIndex, char colIns)
	{
		char rowIndex1 = this.getRef().data.index;
		char rowIndex2 = this.getRef().ref.value;
		// ref.value goes in the first and third places; for ref.value 4 and data.index 2 the call
		// is ratioFormat(4, 3, 4, 255, ...).
		MutableString result = BuiltinNumberFormats.ratioFormat(rowIndex2, rowIndex1+1, rowIndex2, 255, false, true, false,
				true);

		return result;
	}

	@Override
	public FormulaNode copyNode()
	{
		return new ColumnSpanOperator(6145);
	}

	@SuppressWarnings("unused")
	@Override
	public void dispose()
	{
	}
}
