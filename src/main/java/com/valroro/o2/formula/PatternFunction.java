package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.ByteSink;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;

class PatternFunction extends ParseRule
{

	// constructors
	public PatternFunction()
	{
		super();
	}

	@Override
	public BaseValue createMatcher(MutableString source, ParseNode parseNode, DateFormatBase context)
	{
		NodeList item = null;
		FormulaContext ctx = (FormulaContext) context;
		// The sheet name comes from the first child and the cell text from the last; with one
		// child both read it.
		MutableString sheetName = null;
		MutableString cellText = null;
		ByteSink sheetIndex = null;
		// The parser fills these holders with the column, row and absolute markers of the cell
		// text.
		ByteBuf refRow = new ByteBuf(0);
		ByteBuf refCol = new ByteBuf(0);
		BoolHolder absRow = new BoolHolder(false);
		BoolHolder absCol = new BoolHolder(false);

		// extract the sheet name from the first child
		sheetName = ElementUtil.resolveText((ParseNode) ArchiveCodec.firstElement(parseNode.children), source);
		// second arg is a cellText use default method to extract text for match.
		cellText = ((ParseNode) ArchiveCodec.lastEntry(parseNode.children)).extractText(source);

		// if sheet part exists get sheet index.
		sheetIndex = new ByteSink((char)0);
		// The sheet must resolve and the cell text parse; && skips parsing for an unknown sheet,
		// and either failure returns null.
		if (ctx.getWorkbook().getSheetResolver().resolveSheet(sheetName, sheetIndex) &&
				BuiltinNumberFormats.parseCellReferenceFlags(cellText, refCol, refRow, absCol, absRow) )
		{
			// if resolved sheetRef then match sheet qualified node
			SheetQualifiedNode sheetQualifiedNode2 = new SheetQualifiedNode(90);
			// save sheet index
			sheetQualifiedNode2.setSheetIndex(sheetIndex.value());

			//	if get sheetRef then match the val node attributes to the sheetQualifiedItem Sheet.col,Sheet.row.
			RangeOffsetRef offsetRef = sheetQualifiedNode2.getSheetState();
			offsetRef.ref.value = (char) refRow.value();
			offsetRef.flags.value = (char)  refCol.value();
			// A cell written $B$3 sets both relative flags false; B3 leaves both true.
			offsetRef.flags.flagBit15 = !absRow.value();
			offsetRef.flags.flagBit14 = !absCol.value();
			item = wrapNode(sheetQualifiedNode2);
		}

		// Name and cell text are released on every path; the node keeps only copied values.
		if (sheetName != null)
			sheetName.release();
		if (cellText != null)
			cellText.release();

		return item;
	}
}
