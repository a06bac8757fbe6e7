/*
 * Formula node holding a start and end column as two chars, read and written in that order.
 * Rendering ignores both columns and always yields the code-23 error value, handed to autorelease.
 * AreaNode and SheetRefNode produce this class from copyNode.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

class RangeRefNode extends FormulaNode {

	protected char startColumn = 0;
	protected char endColumn = 0;
	
	public RangeRefNode(int flags) {
		super(flags);
	}
	
	public char getStartColumn() {
		return startColumn;
	}

	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet,
			char row, char column) {
		MutableString nonExistentRef = ErrorValues.errorValueOf(23);
		if(nonExistentRef != null) {
			nonExistentRef.autorelease();
		}
		return nonExistentRef;
	}
	
	public void setStartColumn(char column) {
		startColumn = column;
	}

	@Override
	public boolean readState(RecordReader reader) {
		// Reads in the order checkState writes: the start column, then the end column.
		setStartColumn(ArchiveCodec.charOf(reader));
		setEndColumn(ArchiveCodec.charOf(reader));
		return true;
	}
	
	@Override
	public boolean checkState(BiffWriter writer) {
		// If the start column fails to write, the end column is not written.
		return ArchiveCodec.writeCharPair(writer, getStartColumn()) && ArchiveCodec.writeCharPair(writer, getEndColumn());
	}
	
	public char getEndColumn() {
		return endColumn;
	}

	public void setEndColumn(char column) {
		endColumn = column;
	}

	@Override
	public void release() {
	}

}
