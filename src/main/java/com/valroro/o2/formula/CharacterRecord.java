/*
 * Reads and writes three values in a fixed order: a char whose low bit sets enabled, a packed
 * integer loaded into the shading TaggedInt, and a raw flags char. validate emits them in the same
 * order. Only the low bit of the first char survives a round trip, since validate writes it back
 * as 1 or 0.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CharacterRecord extends Cell {

	public boolean enabled = false;
	public TaggedInt shading = null;
	public char flags = 0;

	static final char Mask = 0x1;

	public CharacterRecord() {
		enabled = false;
		flags = 0;
		shading = new TaggedInt();
	}

	@Override
	public boolean read(ByteArrayReader xio) {
		enabled = (ArchiveCodec.readChar2(xio) & Mask) != 0;
		shading.setPacked(ArchiveCodec.getRowCount(xio));
		flags = ArchiveCodec.readChar2(xio);
		return true;
	}

	@Override
	public boolean validate(BufferWriter xio) {
		boolean result = true;
		result = result && ArchiveCodec.sliceValue(xio, (char) (enabled ? 1 : 0));
		result = result && ArchiveCodec.groupSubstring(xio, shading.getPacked());
		result = result && ArchiveCodec.sliceValue(xio, flags);
		return result;
	}

	@Override
	public void release() {
		if (shading != null) {
			shading.dispose();
			shading = null;
		}
	}

}
