/*
 * Range operator that formats its ref with ratioFormat, using 255 as the fourth argument, and
 * copies into a ColumnSpanOperator.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class RowEndOperator extends RangeOperator
{
	// constructors
	public RowEndOperator(int currentTokenType)
	{
		super(currentTokenType);
	}

	@Override
	public MutableString evaluate(BorderWalker borderWalker, Worksheet2 sheet, char rowIndex, char colIns)
	{
		char colIndex = this.getRef().data.index;
		char rowIndex1 = this.getRef().ref.value;
		// With ref.value 2 and data.index 5 the call is ratioFormat(2, 6, 2, 255, ...).
		MutableString result = BuiltinNumberFormats.ratioFormat(rowIndex1, colIndex+1, rowIndex1, 255, false, true, false,
				true);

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
