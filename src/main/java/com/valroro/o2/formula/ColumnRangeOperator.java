/*
 * Range operator that formats its ref with ratioFormat, fixing 65535 as the third argument, and
 * copies into a ColumnSpanOperator.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class ColumnRangeOperator extends RangeOperator
{
	// constructors
	public ColumnRangeOperator(int targetTokenType)
	{
		super(targetTokenType);
	}

	@Override
	public MutableString evaluate(BorderWalker borderWalker, Worksheet2 sheet, char rowIndex, char colIns)
	{
		char rowIndex1 = this.getRef().data.index;
		// data.index fills the second and fourth places; for ref.value 4 and data.index 2 the call
		// is ratioFormat(5, 2, 65535, 2, ...).
		MutableString result =	BuiltinNumberFormats.ratioFormat(this.getRef().ref.value+1, rowIndex1, 65535, rowIndex1,
				true, false, true, false);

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
