/*
 * Formula node backed by a single RangeOffsetRef, used for rendering, reading and writing. It
 * checks moved cells against the range without sliding it, and it copies itself as a RangeRefNode.
 * release sets the state to null, so it must be the last call made on a node.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

class SheetRefNode extends FormulaNode {

	protected RangeOffsetRef sheetState = new RangeOffsetRef();
	
	public SheetRefNode(int flags) {
		super(flags);
	}

	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet,
			char row, char column) {
		return getSheetState().toRange();
	}

	public RangeOffsetRef getSheetState() {
		return sheetState;
	}
	
	@Override
	public boolean readState(RecordReader reader) {
		return getSheetState().matches(reader);
	}

	@Override
	public boolean checkState(BiffWriter writer) {
		return getSheetState().matches(writer);
	}

	@Override
	public boolean acceptsAction(TextRange2 range, char row, char columnIdx) {
		boolean result = true;
		// Enabled move-cells actions are only checked with canAccept, and the range is not slid as
		// it is in AreaNode. Every other action is accepted.
		if(range.getEnabled() && range.getContext() == XlsEnums.XlsActionType._xls_action_move_cells) {
			result = getSheetState().canAccept(range);
		}
		return result;
	}

	public void clearState() {
		sheetState = null;
	}

	@Override
	public FormulaNode copyNode() {
		// Only the 0x60 bits of this node's flags are kept in the copy's flags, and the range
		// state is not carried over. For example, flags 0 give 10.
		RangeRefNode copy = new RangeRefNode(mergeFlags(42, getFlags()));
		return copy;
	}

	@Override
	public void release() {
		clearState();
	}

}
