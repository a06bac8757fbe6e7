/*
 * Maps a packed integer of flag bits to one boolean field per bit and back. read pulls one value
 * through ArchiveCodec.getRowCount and tests each mask. write ORs the masks of the fields that are
 * set and emits the result with ArchiveCodec.groupSubstring. The same mask constants drive both
 * directions, so a flag round-trips only if its mask appears in both read and write. Bits 9 and
 * 22, and every bit above 25, have no field: read drops them and write always leaves them zero.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class BitFlagRecord extends BaseValue {

	/**
	 * The number in each field name matches the shift of the Mask_Bit constant with the same
	 * number. For example, flagBit20 pairs with 1 << 20 = 1048576.
	 */
	public boolean flagBit0 = false;
	public boolean flagBit1 = false;
	public boolean flagBit2 = false;
	public boolean flagBit3 = false;
	public boolean flagBit4 = false;
	public boolean flagBit5 = false;
	public boolean flagBit6 = false;
	public boolean flagBit7 = false;
	public boolean flagBit8 = false;
	public boolean flagBit10 = false;
	public boolean flagBit11 = false;
	public boolean flagBit12 = false;
	public boolean flagBit13 = false;
	public boolean flagBit14 = false;
	public boolean flagBit15 = false;
	public boolean flagBit16 = false;
	public boolean flagBit17 = false;
	public boolean flagBit18 = false;
	public boolean flagBit19 = false;
	public boolean flagBit20 = false;
	public boolean flagBit21 = false;
	public boolean flagBit23 = false;
	public boolean flagBit24 = false;
	public boolean flagBit25 = false;

	/**
	 * Single-bit masks. A new flag needs a mask here plus matching lines in both read and write,
	 * or it is lost in one direction.
	 */
	static final int Mask_Bit0 = 1;
	static final int Mask_Bit1 = (1 << 1);
	static final int Mask_Bit2 = (1 << 2);
	static final int Mask_Bit3 = (1 << 3);
	static final int Mask_Bit4 = (1 << 4);
	static final int Mask_Bit5 = (1 << 5);
	static final int Mask_Bit6 = (1 << 6);
	static final int Mask_Bit7 = (1 << 7);
	static final int Mask_Bit8 = (1 << 8);
	static final int Mask_Bit10 = (1 << 10);
	static final int Mask_Bit11 = (1 << 11);
	static final int Mask_Bit12 = (1 << 12);
	static final int Mask_Bit13 = (1 << 13);
	static final int Mask_Bit14 = (1 << 14);
	static final int Mask_Bit15 = (1 << 15);
	static final int Mask_Bit16 = (1 << 16);
	static final int Mask_Bit17 = (1 << 17);
	static final int Mask_Bit18 = (1 << 18);
	static final int Mask_Bit19 = (1 << 19);
	static final int Mask_Bit20 = (1 << 20);
	static final int Mask_Bit21 = (1 << 21);
	static final int Mask_Bit23 = (1 << 23);
	static final int Mask_Bit24 = (1 << 24);
	static final int Mask_Bit25 = (1 << 25);

	public BitFlagRecord() {
		flagBit0 = false;
		flagBit1 = false;
		flagBit2 = false;
		flagBit3 = false;
		flagBit4 = false;
		flagBit5 = false;
		flagBit6 = false;
		flagBit7 = false;
		flagBit8 = false;
		flagBit10 = false;
		flagBit11 = false;
		flagBit12 = false;
		flagBit13 = false;
		flagBit14 = false;
		flagBit15 = false;
		flagBit16 = false;
		flagBit17 = false;
		flagBit18 = false;
		flagBit19 = false;
		flagBit20 = false;
		flagBit21 = false;
		flagBit23 = false;
		flagBit24 = false;
		flagBit25 = false;
	}

	/**
	 * The encoded size is fixed whichever flags are set, because all flags share one packed value.
	 */
	public int size() {
		return 4;
	}

	/**
	 * ctx_var is not consulted and the result is always true. Every field is overwritten, so no
	 * earlier value survives a read. For example, bits = 0x5 sets flagBit0 and flagBit2 and clears
	 * all the rest.
	 */
	public boolean read(ByteArrayReader xio, ShapeContext ctx_var) {
		boolean result = true;
		int bits = ArchiveCodec.getRowCount(xio);
		flagBit0 = (bits & Mask_Bit0) != 0;
		flagBit1 = (bits & Mask_Bit1) != 0;
		flagBit2 = (bits & Mask_Bit2) != 0;
		flagBit3 = (bits & Mask_Bit3) != 0;
		flagBit4 = (bits & Mask_Bit4) != 0;
		flagBit5 = (bits & Mask_Bit5) != 0;
		flagBit6 = (bits & Mask_Bit6) != 0;
		flagBit7 = (bits & Mask_Bit7) != 0;
		flagBit8 = (bits & Mask_Bit8) != 0;
		flagBit10 = (bits & Mask_Bit10) != 0;
		flagBit11 = (bits & Mask_Bit11) != 0;
		flagBit12 = (bits & Mask_Bit12) != 0;
		flagBit13 = (bits & Mask_Bit13) != 0;
		flagBit14 = (bits & Mask_Bit14) != 0;
		flagBit15 = (bits & Mask_Bit15) != 0;
		flagBit16 = (bits & Mask_Bit16) != 0;
		flagBit17 = (bits & Mask_Bit17) != 0;
		flagBit18 = (bits & Mask_Bit18) != 0;
		flagBit19 = (bits & Mask_Bit19) != 0;
		flagBit20 = (bits & Mask_Bit20) != 0;
		flagBit21 = (bits & Mask_Bit21) != 0;
		flagBit23 = (bits & Mask_Bit23) != 0;
		flagBit24 = (bits & Mask_Bit24) != 0;
		flagBit25 = (bits & Mask_Bit25) != 0;
		return result;
	}

	public boolean write(BufferWriter xio, ShapeContext ctx_var) {
		boolean result = true;
		// Starting from zero keeps unmapped bits clear. With only flagBit3 and flagBit10 set, bits
		// becomes 8 + 1024 = 1032.
		int bits = 0;
		bits |= flagBit0 ? Mask_Bit0 : 0;
		bits |= flagBit1 ? Mask_Bit1 : 0;
		bits |= flagBit2 ? Mask_Bit2 : 0;
		bits |= flagBit3 ? Mask_Bit3 : 0;
		bits |= flagBit4 ? Mask_Bit4 : 0;
		bits |= flagBit5 ? Mask_Bit5 : 0;
		bits |= flagBit6 ? Mask_Bit6 : 0;
		bits |= flagBit7 ? Mask_Bit7 : 0;
		bits |= flagBit8 ? Mask_Bit8 : 0;
		bits |= flagBit10 ? Mask_Bit10 : 0;
		bits |= flagBit11 ? Mask_Bit11 : 0;
		bits |= flagBit12 ? Mask_Bit12 : 0;
		bits |= flagBit13 ? Mask_Bit13 : 0;
		bits |= flagBit14 ? Mask_Bit14 : 0;
		bits |= flagBit15 ? Mask_Bit15 : 0;
		bits |= flagBit16 ? Mask_Bit16 : 0;
		bits |= flagBit17 ? Mask_Bit17 : 0;
		bits |= flagBit18 ? Mask_Bit18 : 0;
		bits |= flagBit19 ? Mask_Bit19 : 0;
		bits |= flagBit20 ? Mask_Bit20 : 0;
		bits |= flagBit21 ? Mask_Bit21 : 0;
		bits |= flagBit23 ? Mask_Bit23 : 0;
		bits |= flagBit24 ? Mask_Bit24 : 0;
		bits |= flagBit25 ? Mask_Bit25 : 0;
		// The method's result is whatever groupSubstring reports.
		result = ArchiveCodec.groupSubstring(xio, bits) && result;
		return result;
	}

	@Override
	public void release() {}

}
