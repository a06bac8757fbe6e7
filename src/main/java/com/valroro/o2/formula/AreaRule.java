/*
 * Parse rule that turns a cell-reference text into a SheetRefNode with flags 68, wrapped in a
 * one-item NodeList. It returns null when the text does not parse as a cell reference.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.DateFormatBase;
import com.valroro.datetime.ParseNode;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class AreaRule extends ParseRule {

	public AreaRule() {
		super();
	}

	@Override
	public BaseValue createMatcher(MutableString text, ParseNode node,
			DateFormatBase state) {
		NodeList anchor = null;
		
		MutableString cellName = node.extractText(text);
		ByteBuf row = new ByteBuf(0);
		ByteBuf column = new ByteBuf(0);
		BoolHolder incRow = new BoolHolder(false);
		BoolHolder incCol = new BoolHolder(false);
		if(BuiltinNumberFormats.parseCellReferenceFlags(cellName, row, column, incRow, incCol)) {
			SheetRefNode invoke = new SheetRefNode(68);
			RangeOffsetRef rangeRef = invoke.getSheetState();
			// parseCellReferenceFlags fills column, row, absolute column, absolute row in that
			// order, so row/incRow here hold the column and column/incCol the row.
			rangeRef.ref.value = (char)column.getValue();
			rangeRef.flags.value = (char)row.getValue();
			// Each flag bit is set when its parsed BoolHolder is false, so flagBit15 follows
			// incCol and flagBit14 follows incRow.
			rangeRef.flags.flagBit15 = !incCol.getValue();
			rangeRef.flags.flagBit14 = !incRow.getValue();
			anchor = wrapNode(invoke);
		}
		
		// The extracted text is discarded on both the success path and the failure path.
		if(cellName != null) {
			cellName.discard();
		}
		
		return anchor;
	}

}
