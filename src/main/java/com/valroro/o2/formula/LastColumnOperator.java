/*
 * Array operator that evaluates by formatting the last range in its list and copies into a
 * ColumnSpanOperator.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;

class LastColumnOperator extends ArrayOperator
{
	// constructors
	public LastColumnOperator(int currentTokenType)
	{
		super(currentTokenType);
	}

	@Override
	public MutableString evaluate(BorderWalker borderWalker, Worksheet2 sheet, char rowIndex, char colIns)
	{
		MutableString result = null;
		ScalarRangeRef itemRef = null;
		int count = 0;
		char rowIndex2 = 0;

		// items must be set by writeState before this runs; when isZero holds, the result stays
		// null.
		if (!ArchiveCodec.isZero(items.items))
		{
			// take the last range of the list.
			count = ArchiveCodec.countItems2(items.items);
			itemRef = (ScalarRangeRef) ArchiveCodec.itemAt2(items.items, count - 1);
			rowIndex2 = itemRef.flags.value;
			// For a last range with ref.value 9 and flags.value 3 the call is ratioFormat(10, 3,
			// 65535, 3, ...).
			result = BuiltinNumberFormats.ratioFormat(itemRef.ref.value + 1, rowIndex2, 65535, rowIndex2, true, false, true,
					false);
		}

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
