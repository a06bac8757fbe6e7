/*
 * Formula token holding five 16-bit fields: a first and last row and column, plus a sheet flag.
 * readState and checkState move them through a record stream in one fixed order. evaluate renders
 * the token as text using the sheet-name table of the worksheet it is given.
 * SheetNameToken.copyNode builds one of these and stores its sheet index in rowFirst.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.ArchiveCodec;

class AreaRefExtToken extends FormulaNode {
	protected char rowFirst = 0;
	protected char columnFirst = 0;
	protected char rowLast = 0;
	protected char columnLast = 0;
	protected char sheetFlag = 0;
	
	public AreaRefExtToken(int flags) {
		super(flags);
	}
	public char getRowFirst() {
		return this.rowFirst;
	}
	@Override
	public MutableString evaluate(BorderWalker expr, Worksheet2 sheet, char row, char col) {
		MutableString result = null;
		MutableString aName = null;
		MutableString aStr = null;
		// rowFirst is passed as the index into the sheet-name table, so here it selects the sheet
		// rather than a row.
		aName = sheet.getSheetNames().lookup(this.getRowFirst(), true);
		// With no name found, the text is only error value 23. With a name, it is the name, then
		// "!", then error value 23. The column and last-row fields are not used.
		if (aName == null) {
			result = ArchiveCodec.makeKeyOrNull(ErrorValues.errorValueOf(23), false);
		} else {
			result = ArchiveCodec.makeKeyOrNull(aName, false);
			if (aName != null) aName.release();
			if (result == null) result = new TextBuilder();
			ArchiveCodec.appendIfNotNull((TextBuilder) result, new MutableString("!"));
			aStr = ErrorValues.errorValueOf(23);
			if (result == null) result = new TextBuilder();
			ArchiveCodec.appendIfNotNull((TextBuilder) result, aStr);
		}
		return result;
	}
	public void setRowFirst(char aValue) {
		this.rowFirst = aValue;
	}
	@Override
	public boolean readState(RecordReader stream) {
		boolean cFlag = true;
		// The five reads must stay in the same order as the writes in checkState, or the fields
		// would swap on a round trip; readState always reports success.
		setRowFirst(ArchiveCodec.charOf(stream));
		setColumnFirst(ArchiveCodec.charOf(stream));
		setRowLast(ArchiveCodec.charOf(stream));
		setColumnLast(ArchiveCodec.charOf(stream));
		setSheetFlag(ArchiveCodec.charOf(stream));
		return cFlag;
	}
	@Override
	public boolean checkState(BiffWriter stream) {
		boolean cFlag = true;
		// Each write is skipped once an earlier one fails, and the first failure makes the result
		// false.
		cFlag = (ArchiveCodec.writeCharPair(stream, this.getRowFirst()));
		cFlag = (cFlag && ArchiveCodec.writeCharPair(stream, getColumnFirst()));
		cFlag = (cFlag && ArchiveCodec.writeCharPair(stream, getRowLast()));
		cFlag = (cFlag && ArchiveCodec.writeCharPair(stream, getColumnLast()));
		cFlag = (cFlag && ArchiveCodec.writeCharPair(stream, getSheetFlag()));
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
	public void setSheetFlag(char aValue) {
		this.sheetFlag = aValue;
	}
	public char getColumnLast() {
		return this.columnLast;
	}
	public char getSheetFlag() {
		return this.sheetFlag;
	}
	@Override
	public void dispose() {
	}
}
