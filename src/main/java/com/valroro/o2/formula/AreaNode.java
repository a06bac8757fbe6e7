/*
 * Formula node that delegates rendering, reading and writing to a single RowRangeRef. It can slide
 * that range when cells are moved, and it copies itself as a RangeRefNode. release sets the
 * RowRangeRef to null, so it must be the last call made on a node.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

class AreaNode extends FormulaNode {
	
	protected RowRangeRef areaState = new RowRangeRef();

	public AreaNode(int flags) {
		super(flags);
	}

	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet,
			char row, char column) {
		// The column is passed before the row.
		return getAreaState().toRelativeRange(column, row);
	}

	@Override
	public boolean readState(RecordReader reader) {
		return getAreaState().readFrom(reader);
	}
	
	public RowRangeRef getAreaState() {
		return areaState;
	}

	@Override
	public boolean checkState(BiffWriter writer) {
		return getAreaState().writeTo(writer);
	}

	@Override
	public boolean acceptsAction(TextRange2 range, char row, char columnIdx) {
		boolean result = true;
		// Only enabled move-cells actions reach the range. Every other action is accepted
		// unchanged.
		if(range.getEnabled() && range.getContext() == XlsEnums.XlsActionType._xls_action_move_cells) {
			result = getAreaState().slideWithKeys(range, row, columnIdx);
		}
		return result;
	}

	public void clearAreaState() {
		areaState = null;
	}

	@Override
	public FormulaNode copyNode() {
		// mergeFlags keeps only the 0x60 bits of this node's flags. For example, original flags
		// 0x40 give 0x0A | 0x40 = 74, and original flags 0 give 10. No range state is carried into
		// the copy.
		RangeRefNode copy = new RangeRefNode(mergeFlags(42, getFlags()));
		return copy;
	}

	@Override
	public void release() {
		clearAreaState();
	}

}
