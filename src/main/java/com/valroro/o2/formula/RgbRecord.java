/*
 * Stores a color as three chars in the flags, value and extra slots of CellAttributes. It reads
 * them from a record and writes them back in the same order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class RgbRecord extends CellAttributes {

	public RgbRecord() {
		;
	}

	@Override
	public int measure(CharValue holder) {
		{
			// Six matches three fields written as two-byte chars.
			return 6;
		}
	}

	public void setRgb(char r, char g, char b) {
		setFlags(r);
		setValue(g);
		setExtra(b);
	}

	@Override
	public boolean readAndMatch(CharValue holder, RecordReader reader, int rule) {
		// The order here must match matchText: r goes to flags, g to value and b to extra. The
		// holder and rule are not used, and the read always reports success.
		setFlags(ArchiveCodec.charOf(reader));
		setValue(ArchiveCodec.charOf(reader));
		setExtra(ArchiveCodec.charOf(reader));
		return true;
	}

	@Override
	public boolean matchText(CharValue holder, BiffWriter writer) {
		return ArchiveCodec.writeCharPair(writer, getFlags()) && ArchiveCodec.writeCharPair(writer, getValue()) && ArchiveCodec.writeCharPair(writer, getExtra());
	}

	@Override
	public void release() {
		;
	}
}
