/*
 * Maps the low three bits of a char to three booleans. read takes one char with
 * ArchiveCodec.readChar2 and tests each mask. write ORs the masks that are set and emits the
 * result as a char, so higher bits are dropped on read and written as zero. size() reports 2, and
 * ctx_var is unused in both directions.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class SmallFlagRecord extends BaseValue {

	public boolean flagBit0 = false;
	public boolean flagBit1 = false;
	public boolean flagBit2 = false;

	static final int Mask_Bit0 = 1;
	static final int Mask_Bit1 = (1 << 1);
	static final int Mask_Bit2 = (1 << 2);

	public SmallFlagRecord() {
		flagBit0 = false;
		flagBit1 = false;
		flagBit2 = false;
	}

	public int size() {
		return 2;
	}

	public boolean read(ByteArrayReader xio, ShapeContext ctx_var) {
		boolean result = true;
		// A char of 6 sets flagBit1 and flagBit2 and clears flagBit0.
		int bits = ArchiveCodec.readChar2(xio);
		flagBit0 = (bits & Mask_Bit0) != 0;
		flagBit1 = (bits & Mask_Bit1) != 0;
		flagBit2 = (bits & Mask_Bit2) != 0;
		return result;
	}

	public boolean write(BufferWriter xio, ShapeContext ctx_var) {
		boolean result = true;
		int bits = 0;
		bits |= flagBit0 ? Mask_Bit0 : 0;
		bits |= flagBit1 ? Mask_Bit1 : 0;
		bits |= flagBit2 ? Mask_Bit2 : 0;
		result = ArchiveCodec.sliceValue(xio, (char) bits) && result;
		return result;
	}

	@Override
	public void release() {}

}
