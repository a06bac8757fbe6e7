/*
 * Formula token wrapping a DualRangeRef. evaluate renders it as a range, readState and checkState
 * delegate serialization to it, and cell moves ask it whether they are acceptable. dispose drops
 * the reference, so getSheetRef then returns null.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class RangeRefToken extends FormulaNode {
	protected DualRangeRef sheetRef = new DualRangeRef();

	public RangeRefToken(int flags) {
		super(flags);
	}
	@Override
	public MutableString evaluate(BorderWalker expr, Worksheet2 sheet, char row, char col) {
		MutableString result = null;
		result = getSheetRef().toRange();
		return result;
	}
	public DualRangeRef getSheetRef() {
		return this.sheetRef;
	}
	@Override
	public boolean readState(RecordReader stream) {
		boolean cFlag = true;
		cFlag = (getSheetRef().readFrom(stream));
		return cFlag;
	}
	@Override
	public boolean checkState(BiffWriter stream) {
		boolean cFlag = true;
		cFlag = (getSheetRef().writeTo(stream));
		return cFlag;
	}
	@Override
	public boolean acceptsAction(TextRange2 record, char aRow, char aColumn) {
		boolean cFlag = true;
		// Disabled records and contexts other than moving cells return true.
		if (record.getEnabled()) {
			cFlag = true;
			switch (record.getContext()) {
			case _xls_action_move_cells:
				// Only checks acceptance; unlike NameRefToken, the range is not shifted here.
				cFlag = getSheetRef().canAccept(record);
				break;
			default:
			    break;
			}
		}
		return cFlag;
	}
	public void clearSheetRef() {
		this.sheetRef = null;
	}
	@Override
	public FormulaNode copyNode() {
		FormulaNode result = null;
		// The copy is a bare AreaRefToken with merged flags; the range is not carried over.
		result = new AreaRefToken(mergeFlags(43, getFlags()));
		return result;
	}
	@Override
	public void dispose() {
		clearSheetRef();
	}
}
