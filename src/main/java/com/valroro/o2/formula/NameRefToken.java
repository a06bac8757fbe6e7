/*
 * Formula token wrapping a MixedRangeRef. evaluate renders it relative to the given cell,
 * readState and checkState delegate serialization to it, and cell moves are passed on to it.
 * dispose drops the reference, after which getNameRef returns null.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class NameRefToken extends FormulaNode {
	protected MixedRangeRef nameRef = new MixedRangeRef();

	public NameRefToken(int flags) {
		super(flags);
	}
	@Override
	public MutableString evaluate(BorderWalker expr, Worksheet2 sheet, char row, char col) {
		MutableString result = null;
		// The column is passed before the row.
		result = getNameRef().toRelativeRange(col, row);
		return result;
	}
	public MixedRangeRef getNameRef() {
		return this.nameRef;
	}
	@Override
	public boolean readState(RecordReader stream) {
		boolean cFlag = true;
		cFlag = (getNameRef().readFrom(stream));
		return cFlag;
	}
	@Override
	public boolean checkState(BiffWriter stream) {
		boolean cFlag = true;
		cFlag = (getNameRef().writeTo(stream));
		return cFlag;
	}
	@Override
	public boolean acceptsAction(TextRange2 record, char aRow, char aColumn) {
		boolean cFlag = true;
		// A disabled record, or any context other than moving cells, is accepted with true and
		// nothing changes.
		if (record.getEnabled()) {
			cFlag = true;
			switch (record.getContext()) {
			case _xls_action_move_cells:
				cFlag = (getNameRef().slideWithKeys(record, aRow, aColumn));
				break;
			default:
			    break;
			}
		}
		return cFlag;
	}
	public void clearNameRef() {
		this.nameRef = null;
	}
	@Override
	public FormulaNode copyNode() {
		FormulaNode result = null;
		// The copy is a new AreaRefToken with flags merged from 43 and this token's flags; the
		// range is not carried over.
		result = new AreaRefToken(mergeFlags(43, getFlags()));
		return result;
	}
	@Override
	public void dispose() {
		clearNameRef();
	}
}
