/*
 * Range operator that formats its ref with ratioFormat, with 65535 as the third argument, and
 * copies into a ColumnSpanOperator.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class RowRangeOperator extends RangeOperator
{
	// constructors
	public RowRangeOperator(int currentTokenType)
	{
		super(currentTokenType);
	}

	@Override
	public MutableString evaluate(BorderWalker borderWalker, Worksheet2 sheet, char rowIndex, char colIns)
	{
		char colIndex = this.getRef().data.index;
		// ref.value 9 and data.index 1 give ratioFormat(10, 1, 65535, 1, ...).
		MutableString result = BuiltinNumberFormats.ratioFormat(this.getRef().ref.value+1, colIndex, 65535, colIndex,
				true, false, true, false);

		return result;
	}

	@Override
	public FormulaNode copyNode()
	{
		ColumnSpanOperator node = new ColumnSpanOperator(6145);
		return node;
	}

	@SuppressWarnings("unused")
	@Override
	public void dispose()
	{
	}
}
