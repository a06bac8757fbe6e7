package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * The four bullet flags of a paragraph's text properties, in the low bits of one 16-bit word, in
 * the order of the paragraph mask bits that announce them (hasInheritedTextFormat,
 * hasExtendParaStyle, hasIndentSet, hasCharStyle). Other bits are dropped on read and written as
 * 0. The context is the shape context of the text being read or written.
 */
class BuildFlagsAtom extends BaseValue {

	public boolean useInheritedTextFormat = false;
	public boolean extendParaStyle = false;
	public boolean indentSet = false;
	public boolean charStyle = false;

	static final int Mask_Bit0 = 1;
	static final int Mask_Bit1 = (1 << 1);
	static final int Mask_Bit2 = (1 << 2);
	static final int Mask_Bit3 = (1 << 3);

	public BuildFlagsAtom() {
	}

	public int getSize() {
		return 2;
	}

	public boolean read(ByteArrayReader xio, IdCounter ctx_var) {
		int bits = ArchiveCodec.readChar2(xio);
		useInheritedTextFormat = (bits & Mask_Bit0) != 0;
		extendParaStyle = (bits & Mask_Bit1) != 0;
		indentSet = (bits & Mask_Bit2) != 0;
		charStyle = (bits & Mask_Bit3) != 0;
		return true;
	}

	public boolean write(BufferWriter xio, IdCounter ctx_var) {
		int bits = 0;
		bits |= useInheritedTextFormat ? Mask_Bit0 : 0;
		bits |= extendParaStyle ? Mask_Bit1 : 0;
		bits |= indentSet ? Mask_Bit2 : 0;
		bits |= charStyle ? Mask_Bit3 : 0;
		return ArchiveCodec.sliceValue(xio, (char) bits);
	}

	@Override
	public void release() {}

}
