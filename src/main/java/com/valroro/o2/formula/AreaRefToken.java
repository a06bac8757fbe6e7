/*
 * Formula token storing a first and last row and column as 16-bit values, serialized as four
 * values in a fixed order. Its evaluate result depends neither on these fields nor on the
 * worksheet: it is always the text of error value 23. NameRefToken and RangeRefToken return a
 * fresh one of these from copyNode.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.ArchiveCodec;

class AreaRefToken extends FormulaNode {
	protected char rowFirst = 0;
	protected char columnFirst = 0;
	protected char rowLast = 0;
	protected char columnLast = 0;

	public AreaRefToken(int flags) {
		super(flags);
	}
	public char getRowFirst() {
		return this.rowFirst;
	}
	@Override
	public MutableString evaluate(BorderWalker expr, Worksheet2 sheet, char row, char col) {
		MutableString result = null;
		MutableString aStr = null;
		// The stored bounds are ignored, so every instance renders the same text.
		aStr = ErrorValues.errorValueOf(23);
		if (aStr != null) aStr.copy();
		result = aStr;
		return result;
	}
	public void setRowFirst(char aValue) {
		this.rowFirst = aValue;
	}
	@Override
	public boolean readState(RecordReader stream) {
		boolean cFlag = true;
		// The read order rowFirst, columnFirst, rowLast, columnLast matches the write order in
		// checkState; readState always reports success.
		setRowFirst(ArchiveCodec.charOf(stream));
		setColumnFirst(ArchiveCodec.charOf(stream));
		setRowLast(ArchiveCodec.charOf(stream));
		setColumnLast(ArchiveCodec.charOf(stream));
		return cFlag;
	}
	@Override
	public boolean checkState(BiffWriter stream) {
		boolean cFlag = true;
		// Stops writing after the first failed write and returns false.
		cFlag = (ArchiveCodec.writeCharPair(stream, this.getRowFirst()));
		cFlag = (cFlag && ArchiveCodec.writeCharPair(stream, getColumnFirst()));
		cFlag = (cFlag && ArchiveCodec.writeCharPair(stream, getRowLast()));
		cFlag = (cFlag && ArchiveCodec.writeCharPair(stream, getColumnLast()));
		return cFlag;
	}
	public char getColumnFirst() {
		return this.columnFirst;
	}
	public void setColumnFirst(char aValue) {
		this.columnFirst = aValue;
	}
	public void setRowLast(char aValue) {
		this.rowLast = aValue;
	}
	public void setColumnLast(char aValue) {
		this.columnLast = aValue;
	}
	public char getRowLast() {
		return this.rowLast;
	}
	public char getColumnLast() {
		return this.columnLast;
	}
	@Override
	public void dispose() {
	}
}
