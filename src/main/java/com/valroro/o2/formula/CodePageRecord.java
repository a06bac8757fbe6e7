/*
 * Holds a code page, 1252 by default, and an optional string. serialize writes them as short and
 * string values into an ArrayFormulaRecord and returns the bytes produced.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrays;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

class CodePageRecord extends BaseValue {
	public short codePage;
	public MutableString extra;

	public CodePageRecord() {
		this.codePage = 0;
		this.extra = null;
		// These later assignments replace the zero set just above, so a new record starts at code
		// page 1252.
		this.codePage = 1252;
		this.extra = null;
	}

	/**
	 * Puts codePage in slot 1 and extra in slot 2 of a new record, then writes the record into a
	 * 1024-byte BufferWriter. The result is a new array holding as many bytes as buf's position
	 * after takeBytes. The writer and the record are freed before returning.
	 */
	public byte[] serialize(ByteBuf buf) {
		ArrayFormulaRecord obj = new ArrayFormulaRecord();
		obj.rowIndex = 131078;
		obj.formulaType = 1;
		obj.secondExpression.set(-224426528, '\u4ff9', '\u1068', (byte) -85, (byte) -111, (byte) 8, (byte) 0,
				(byte) 43, (byte) 39, (byte) -77, (byte) -39);
		obj.setShortValue(1, codePage);
		obj.setStringValue(2, extra);
		BufferWriter isb = new BufferWriter(1024);
		obj.readFrom(isb);
		byte[] sdata = isb.takeBytes(buf);
		byte[] data = new byte[buf.getPosition()];
		ByteArrays.copyInto(data, sdata, buf.getPosition());
		if (isb != null)
			isb.free();
		if (obj != null)
			obj.free();
		return data;
	}

	@Override
	public void dispose() {
		if (this.extra != null) {
			this.extra.free();
			this.extra = null;
		}
	}
}
