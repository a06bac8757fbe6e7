/*
 * Formula node holding a double constant. It reads and writes the constant as a double and renders
 * it as text through appendScaledNumber.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

class NumberNode extends FormulaNode {
	
	protected double value = 0;

	public NumberNode(int flags) {
		super(flags);
	}
	
	public double getValue() {
		return value;
	}

	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet,
			char row, char column) {
		TextBuilder num = ArchiveCodec.newStringBuilder();
		// The arguments 1e-19, 1e21 and 19 are passed to appendScaledNumber, along with false. The
		// walker, the sheet and the position take no part in rendering.
		ArchiveCodec.appendScaledNumber(num, getValue(), 0.0000000000000000001, 1000000000000000000000.0, 19, false);
		return num;
	}
	
	public void setValue(double num) {
		value = num;
	}

	@Override
	public boolean readState(RecordReader reader) {
		setValue(ArchiveCodec.readDouble(reader));
		return true;
	}
	
	@Override
	public boolean checkState(BiffWriter writer) {
		return ArchiveCodec.writeDouble(writer, getValue());
	}

	@Override
	public void release() {
	}

}
