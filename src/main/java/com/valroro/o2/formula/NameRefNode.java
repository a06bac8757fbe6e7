/*
 * Formula node holding an int index into defined names. It renders the name the resolver finds at
 * that index and falls back to the text "Unknown_Name" when the resolver returns null. The index
 * is read with getHeaderCount and written with matchesAt.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

class NameRefNode extends FormulaNode {
	
	protected int nameIndex = 0;

	public NameRefNode(int flags) {
		super(flags);
	}
	
	public int getNameIndex() {
		return nameIndex;
	}

	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet,
			char row, char column) {
		MutableString name = sheet.getRefResolver().findNameAt(getNameIndex());
		if(name == null) {
			name = ArchiveCodec.wrapString("Unknown_Name", false, Constants.TriState._invalid_bool);
		}
		
		return name;
	}
	
	public void setNameIndex(int count) {
		nameIndex = count;
	}

	@Override
	public boolean readState(RecordReader reader) {
		// readState reports success without checking the value that was read.
		setNameIndex(ArchiveCodec.getHeaderCount(reader));
		return true;
	}
	
	@Override
	public boolean checkState(BiffWriter writer) {
		return ArchiveCodec.matchesAt(writer, getNameIndex());
	}

	@Override
	public void release() {
	}

}
