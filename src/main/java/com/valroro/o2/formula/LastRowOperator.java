/*
 * Array operator whose evaluate formats the last range of its list in the same steps as
 * LastColumnOperator, and whose copies are ColumnSpanOperator nodes.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ArchiveCodec;

class LastRowOperator extends ArrayOperator
{
	// constructors
	public LastRowOperator(int currentTokenType)
	{
		super(currentTokenType);
	}

	@Override
	public MutableString evaluate(BorderWalker borderWalker, Worksheet2 sheet, char rowIndex, char colIns)
	{
		MutableString result = null;
		ScalarRangeRef itemRef = null;
		int count = 0;
		char colIndex = 0;

		// Reads items.items directly, so the list must exist; a list for which isZero holds gives
		// null.
		if (!ArchiveCodec.isZero(items.items))
		{
			// take the last range of the list.
			count = ArchiveCodec.countItems2(items.items);
			itemRef = (ScalarRangeRef) ArchiveCodec.itemAt2(items.items, count - 1);
			colIndex = itemRef.flags.value;
			// ref.value 0 with flags.value 7 gives ratioFormat(1, 7, 65535, 7, ...).
			result = BuiltinNumberFormats.ratioFormat(itemRef.ref.value + 1, colIndex, 65535, colIndex, true, false, true, false);
		}

		return result;
	}

	@Override
	public FormulaNode copyNode()
	{
		ColumnSpanOperator node = new ColumnSpanOperator(6145);
		return node;
	}

	@Override
	public void dispose()
	{
	}
}
