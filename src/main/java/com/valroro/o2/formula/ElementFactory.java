/*
 * Builds a RangeReference matcher from a parse node whose first child resolves to a sheet name and
 * whose last child converts to the reference. It then points that reference at the sheet of that
 * name, found through the printer of the sheet that owns refConfig. The name string is disposed
 * once the lookup is done.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ActionFactory;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class ElementFactory extends ActionFactory
{
	public ElementFactory()
	{
	}

	//ELEMENT MATCHER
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
		RangeReference rowColRef = (RangeReference)papChild2.toMatcher(pos,refConfig);
		SheetModel newSheet = myPrinter != null ? myPrinter.findByName(sheetName) : null;
		// Called even when no sheet was found, in which case null is passed.
		rowColRef.setSheet(newSheet,true);
		if (sheetName != null)
		{
			sheetName.dispose();
		}
		return rowColRef;
	}
}
