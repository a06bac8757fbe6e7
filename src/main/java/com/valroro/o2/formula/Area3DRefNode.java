/*
 * Formula node that stores a sheet index with a start and end column and renders as a
 * sheet-qualified reference. Whichever way the sheet resolves, the text ends with the error value
 * for code 23, and the stored columns are not used in the output. The three chars are read from a
 * RecordReader and written to a BiffWriter in the same order: sheet index, start column, end
 * column. readState and checkState must stay in that order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

class Area3DRefNode extends FormulaNode {

	protected char sheetIndex = 0;
	protected char startColumn = 0;
	protected char endColumn = 0;
	
	public Area3DRefNode(int flags) {
		super(flags);
	}

	public char getSheetIndex() {
		return sheetIndex;
	}

	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet,
			char row, char column) {

		// The resolver's result picks the shape. If it returns null, the text is only the code-23
		// error value. Otherwise the text is the sheet name, then "!", then the code-23 error
		// value.
		MutableString sheetName = sheet.getRefResolver().resolveSheetRef(getSheetIndex(), true);
		TextBuilder expr = null;
		if(sheetName == null) {
			MutableString error = ErrorValues.errorValueOf(23);
			expr = ArchiveCodec.makeKeyOrNull(error, false);
		} else {
			MutableString separator = new MutableString("!");
			
			expr = ArchiveCodec.makeKeyOrNull(sheetName, false);
			if(sheetName != null) {
				// The sheet name is discarded once it has been handed to makeKeyOrNull, and it is
				// not used after this point.
				sheetName.discard();
			}
			//Add separator
			if(expr == null) {
				expr = new TextBuilder();
			}
			ArchiveCodec.appendIfNotNull(expr, separator);
			
			MutableString nonExistentRef = ErrorValues.errorValueOf(23);
			// Add range
			if(expr == null) {
				expr = new TextBuilder();
			}
			ArchiveCodec.appendIfNotNull(expr, nonExistentRef);
		}
		
		return expr;
	}
	
	public void setSheetIndex(char index) {
		sheetIndex = index;
	}
	
	public char getStartColumn() {
		return startColumn;
	}

	public void setStartColumn(char column) {
		startColumn = column;
	}

	public void setEndColumn(char column) {
		endColumn = column;
	}
	
	public char getEndColumn() {
		return endColumn;
	}

	@Override
	public boolean readState(RecordReader reader) {
		// Reads the fields in the order checkState writes them.
		setSheetIndex(ArchiveCodec.charOf(reader));
		setStartColumn(ArchiveCodec.charOf(reader));
		setEndColumn(ArchiveCodec.charOf(reader));
		return true;
	}
	
	@Override
	public boolean checkState(BiffWriter writer) {
		// The && chain stops at the first failed write, so the later fields are not written and
		// the result is false.
		return ArchiveCodec.writeCharPair(writer, getSheetIndex()) 
				&& ArchiveCodec.writeCharPair(writer, getStartColumn()) 
				&& ArchiveCodec.writeCharPair(writer, getEndColumn());
	}

	/**
	 * The node holds only primitive fields, so there is nothing to release.
	 */
	@Override
	public void release() {
	}

}
