/*
 * Formula node holding an int row and a column char, read and written with the row first. It does
 * not override evaluate, so it renders as null and evaluateResult returns null for it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class CellRef extends FormulaNode {
	
	protected int row = 0;
	protected char column = 0;

	public CellRef(int flags) {
		super(flags);
	}
	
	public int getRow() {
		return row;
	}
	
	public void setColumn(char column) {
		this.column = column;
	}
	
	public void setRow(int row) {
		this.row = row;
	}

	@Override
	public boolean readState(RecordReader reader) {
		setRow(ArchiveCodec.getHeaderCount(reader));
		setColumn(ArchiveCodec.charOf(reader));
		return true;
	}
	
	@Override
	public boolean checkState(BiffWriter writer) {
		// The && chain stops after a failed row write, so the column is then not written.
		return ArchiveCodec.matchesAt(writer, getRow()) && ArchiveCodec.writeCharPair(writer, getColumn());
	}
	
	public char getColumn() {
		return column;
	}

	@Override
	public void release() {
	}

}
