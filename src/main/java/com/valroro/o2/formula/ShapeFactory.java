/*
 * Builds a CellRefEval matcher from a parse node whose first child resolves to a sheet name and
 * whose last child converts to the reference. The reference is bound to the sheet of that name,
 * found through the owning sheet's printer, and the name string is disposed afterwards.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ActionFactory;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class ShapeFactory extends ActionFactory
{
	public ShapeFactory()
	{
	}

	//SHAPE MATCHER
	@Override
	public BaseValue createMatcher(MutableString pos, ParseNode papNode, DateFormatBase refConfig)
	{
		// A non-null refConfig must be a SlideRefWrapper, or the cast throws ClassCastException.
		SheetModel mySheet = refConfig != null ? ((SlideRefWrapper)refConfig).owner : null;
		SheetHandle myPrinter = null;
		if (mySheet != null)
		{
			myPrinter = mySheet.printer;
		}
		ParseNode papChild = (ParseNode)ArchiveCodec.firstElement(papNode.children);
		ParseNode papChild2 = (ParseNode)ArchiveCodec.lastEntry(papNode.children);
		MutableString sheetName = ElementUtil.resolveText(papChild,pos);
		CellRefEval shapeId = (CellRefEval)papChild2.toMatcher(pos,refConfig);
		SheetModel newSheet = null;
		if (myPrinter != null)
		{
			newSheet = myPrinter.findByName(sheetName);
		}
		// With no printer or no sheet of that name, the reference is marked invalid instead of
		// being given a null sheet.
		if (newSheet != null)
		{
			shapeId.setSheet(newSheet,true);
		}
		else
		{
			shapeId.setValid(false);
		}
		if (sheetName != null)
		{
			sheetName.dispose();
		}
		return shapeId;
	}
}
