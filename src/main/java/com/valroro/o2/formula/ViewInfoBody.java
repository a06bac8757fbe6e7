/*
 * Reads and writes a view origin as two ints, x first, in the same order on both sides.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * The view origin of a ViewInfoAtom: two 4-byte coordinates, x then y.
 */
class ViewInfoBody extends BaseValue {
	public int x = 0;
	public int y = 0;

	public boolean readFrom(ByteArrayReader stream, ShapeContext env) {
		x = ArchiveCodec.readInt(stream);
		y = ArchiveCodec.readInt(stream);
		return true;
	}

	public boolean writeTo(BufferWriter stream, ShapeContext env) {
		// The && stops after a failed x write, leaving y unwritten and returning false.
		return ArchiveCodec.groupSubstring(stream, x) && ArchiveCodec.groupSubstring(stream, y);
	}
}
