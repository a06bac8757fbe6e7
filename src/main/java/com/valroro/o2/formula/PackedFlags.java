/*
 * Packs a four-bit value and three flags into one char, read from a byte reader and written to a
 * buffer writer.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

// Low nibble holds a value, bits 4 to 6 hold flags
class PackedFlags extends BaseValue {
	public char valueBits = '\0';
	public boolean flagBit4 = false;
	public boolean flagBit5 = false;
	public boolean flagBit6 = false;

	public PackedFlags() {
		valueBits = '\0';
		flagBit4 = false;
		flagBit5 = false;
		flagBit6 = false;
	}

	@Override
	public void dispose() {
	}

	public boolean readFrom(final ByteArrayReader reader) {
		// Bits above 0x40 are discarded; for example, 0x35 gives valueBits 5, flagBit4 and
		// flagBit5 true, and flagBit6 false.
		final char bits = ArchiveCodec.readChar(reader);
		valueBits = (char) (bits & 0xF);
		flagBit4 = (bits & 0x10) != 0;
		flagBit5 = (bits & 0x20) != 0;
		flagBit6 = (bits & 0x40) != 0;
		return true;
	}

	public boolean writeTo(final BufferWriter writer) {
		// valueBits is masked to its low four bits before the flags are ORed in, so the 0x35
		// example writes back as 0x35.
		final int bits = (valueBits & 0xF) | (flagBit4 ? 0x10 : 0) | (flagBit5 ? 0x20 : 0);
		return ArchiveCodec.writeChar(writer, (char) (bits | (flagBit6 ? 0x40 : 0)));
	}
}
