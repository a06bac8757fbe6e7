package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;

// continuation parseRule that builds a sheet name node from a range reference.
class BorderFunction extends ParseRule
{
	// constructors
	public BorderFunction()
	{
		super();
	}

	@Override
	public BaseValue createMatcher(MutableString source, ParseNode parseNode, DateFormatBase context)
	{
		boolean bf2 = true;
		boolean result = false;
		NodeList list = null;
		MutableString rangeText = null;
		RangeRef rangeRef = null;

		// retrieve range text
		rangeText = parseNode.extractText(source);

		// parse the text as a range reference.
		result = (rangeRef=new RangeRef(1)).parseAll(rangeText);
		// Parsing must succeed and the text must be a cell range; otherwise null is returned and
		// no node is built.
		bf2 = rangeRef.isCellRange();

		// if valid reference, is a cell, then inspect sheetRef child
		if (result && bf2)
		{
			FormulaContext ctx = (FormulaContext) context;
			MutableString sheetName = null;
			ByteSink sheetIndex = null;

			sheetName = rangeRef.getSheetName();
			// The holder receives the sheet index from resolveSheet; an unresolved sheet builds no
			// node.
			sheetIndex = new ByteSink((char)0);
			// if sheet part exists get sheet index
			if (ctx.getWorkbook().getSheetResolver().resolveSheet(sheetName, sheetIndex))
			{
				// if has sheet then match dualCellRef child
				SheetNameToken sheetNameNode2 = new SheetNameToken(59);
				// save sheet index
				sheetNameNode2.setSheetIndex(sheetIndex.value());
				DualRangeRef dualRef = sheetNameNode2.getSheetRef();
				// Absolute markers are inverted into relative flags: $A$1 sets both relative flags
				// false, A1 sets both true.
				dualRef.startRef.value = (char) rangeRef.getTop();
				dualRef.startFlags.value = (char) rangeRef.getLeft();
				dualRef.startFlags.flagBit15 = !rangeRef.isTopAbsolute();
				dualRef.startFlags.flagBit14 = !rangeRef.isLeftAbsolute();
				dualRef.endRef.value= (char) rangeRef.getBottom();
				dualRef.endFlags.value = (char)  rangeRef.getRight();
				dualRef.endFlags.flagBit15 = !rangeRef.isBottomAbsolute();
				dualRef.endFlags.flagBit14 = !rangeRef.isRightAbsolute();

				list = wrapNode(sheetNameNode2);
			}
		}

		// Range and text are released on every path, since only copied numbers reach the new node.
		if (rangeRef != null)
			rangeRef.release();
		if (rangeText != null)
			rangeText.release();

		return list;
	}
}
