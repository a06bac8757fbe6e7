/*
 * Formula node holding a column char and an int row. It renders through the sheet's resolver and
 * ignores the walker and the evaluation position. In the record the column comes before the row,
 * which is the reverse of CellRef.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

class CellRangeNode extends FormulaNode {

	protected char column = 0;
	protected int row = 0;
	
	public CellRangeNode(int flags) {
		super(flags);
	}
	
	public char getColumn() {
		return column;
	}

	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet,
			char row, char column) {
		// The stored column and row are used, not the row and column passed in.
		return sheet.getRefResolver().resolveCell(getColumn(), getRow());
	}
	
	public void setColumn(char column) {
		this.column = column;
	}
	
	public void setRow(int row) {
		this.row = row;
	}

	@Override
	public boolean readState(RecordReader reader) {
		// Reads in the same order that checkState writes: the column as a char, then the row as an
		// int.
		setColumn(ArchiveCodec.charOf(reader));
		setRow(ArchiveCodec.getHeaderCount(reader));
		return true;
	}
	
	@Override
	public boolean checkState(BiffWriter writer) {
		return ArchiveCodec.writeCharPair(writer, getColumn()) && ArchiveCodec.matchesAt(writer, getRow());
	}
	
	public int getRow() {
		return row;
	}

	@Override
	public void release() {
	}

}
