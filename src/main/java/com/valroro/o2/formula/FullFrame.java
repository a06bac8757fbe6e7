/*
 * Adds a long fixed-order layout on top of ExtendedFrame. The layout is a char, two nested
 * records, a 16-bit flag word, a zero char, a nested trailer record and three ints. Then come a
 * packed int holding two flags and a 30-bit value, seven reserved ints and a reserved char, and
 * finally more ints and chars with one reserved int among them. readFields and writeFields walk
 * this layout in the same order: reserved slots are read and discarded on input and written as
 * zeros on output. The constructor creates the nested records and dispose releases them, so
 * neither method may be called after dispose.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class FullFrame extends ExtendedFrame {
	public char leadChar = 0;
	public StyleNameRecord regionA = null;
	public Marker markerA = null;
	public byte levelBits = 0; // bits 1-4
	public boolean flagQ = false; // bit 5
	public boolean flagR = false; // bit 6
	public boolean flagS = false; // bit 7
	public boolean flagT = false; // bit 9
	public boolean flagU = false; // bit 10
	public boolean flagV = false; // bit 11
	public boolean flagW = false; // bit 12
	public boolean flagX = false; // bit 13
	public PackedHeader trailer = null;
	public int valueA = 0;
	public int valueB = 0;
	public int valueC = 0;
	public boolean flagY = false; // bit 0
	public boolean flagZ = false; // bit 1
	public int shiftedValue = 0; // bits 2-31
	public int valueD = 0;
	public char charA = 0;
	public char charB = 0;
	public int valueE = 0;
	public int valueF = 0;
	public char charC = 0;
	public char charD = 0;
	public char charE = 0;
	public char charF = 0;

	public FullFrame() {
		leadChar = 0;
		levelBits = 0;
		flagQ = false;
		flagR = false;
		flagS = false;
		flagT = false;
		flagU = false;
		flagV = false;
		flagW = false;
		flagX = false;
		valueA = 0;
		valueB = 0;
		valueC = 0;
		flagY = false;
		flagZ = false;
		shiftedValue = 0;
		valueD = 0;
		charA = 0;
		charB = 0;
		valueE = 0;
		valueF = 0;
		charC = 0;
		charD = 0;
		charE = 0;
		charF = 0;
		regionA = new StyleNameRecord();
		markerA = new Marker();
		trailer = new PackedHeader();
	}

	@Override
	public void dispose() {
		if (regionA != null) {
			regionA.release();
			regionA = null;
		}
		if (markerA != null) {
			markerA.release();
			markerA = null;
		}
		if (trailer != null) {
			trailer.release();
			trailer = null;
		}
	}

	/**
	 * The result depends only on super.readExtended and the three nested record reads. The raw
	 * ArchiveCodec reads are not checked.
	 */
	public boolean readFields(ByteArrayReader data) {
		boolean ok = true;
		ok = ok && super.readExtended(data);
		leadChar = ArchiveCodec.readChar(data);
		ok = ok && regionA.read(data);
		ok = ok && markerA.read(data);
		char packed = ArchiveCodec.readChar(data);
		// levelBits is bits 1-4. For example, packed 0x0026 gives (0x0026 & 0x1E) >>> 1 = 3, and
		// its bit 0x0020 sets flagQ. Bits 0 and 8 are not mapped and are written as zero.
		levelBits = (byte) ((packed & 0x001E) >>> 1);
		flagQ = (packed & 0x0020) != 0;
		flagR = (packed & 0x0040) != 0;
		flagS = (packed & 0x0080) != 0;
		flagT = (packed & 0x0200) != 0;
		flagU = (packed & 0x0400) != 0;
		flagV = (packed & 0x0800) != 0;
		flagW = (packed & 0x1000) != 0;
		flagX = (packed & 0x2000) != 0;
		// This reserved char follows the flag word, and writeFields writes 0 in its place.
		ArchiveCodec.readChar(data);
		ok = ok && trailer.read(data);
		valueA = ArchiveCodec.readInt(data);
		valueB = ArchiveCodec.readInt(data);
		valueC = ArchiveCodec.readInt(data);
		int packedInt = ArchiveCodec.readInt(data);
		flagY = (packedInt & 0x00000001) != 0;
		flagZ = (packedInt & 0x00000002) != 0;
		// The mask clears the two flag bits, and the unsigned shift leaves a non-negative 30-bit
		// value. For example, 0x0000000D gives flagY true, flagZ false and shiftedValue 0xC >>> 2
		// = 3.
		shiftedValue = (packedInt & 0xFFFFFFFC) >>> 2;
		// These seven reserved ints and the char after them are skipped, matching the zeros
		// emitted by writeFields.
		ArchiveCodec.readInt(data);
		ArchiveCodec.readInt(data);
		ArchiveCodec.readInt(data);
		ArchiveCodec.readInt(data);
		ArchiveCodec.readInt(data);
		ArchiveCodec.readInt(data);
		ArchiveCodec.readInt(data);
		ArchiveCodec.readChar(data);
		valueD = ArchiveCodec.readInt(data);
		charA = ArchiveCodec.readChar(data);
		charB = ArchiveCodec.readChar(data);
		valueE = ArchiveCodec.readInt(data);
		valueF = ArchiveCodec.readInt(data);
		// This is another reserved int, written back as 0.
		ArchiveCodec.readInt(data);
		charC = ArchiveCodec.readChar(data);
		charD = ArchiveCodec.readChar(data);
		charE = ArchiveCodec.readChar(data);
		charF = ArchiveCodec.readChar(data);
		return ok;
	}

	/**
	 * The writes are chained with &&, so the first failure skips every later write and returns
	 * false.
	 */
	public boolean writeFields(BufferWriter out) {
		boolean ok = true;
		ok = ok && this.writeExtended(out);
		ok = ok && ArchiveCodec.matchesChar(out, leadChar);
		ok = ok && regionA.write(out);
		ok = ok && markerA.write(out);
		char packed = 0x0000;
		// levelBits is masked to four bits before the shift so it stays within bits 1-4. For
		// example, 3 becomes 0x0006.
		packed |= ((levelBits & 0x0F) << 1);
		packed |= (flagQ ? 0x0020 : 0);
		packed |= (flagR ? 0x0040 : 0);
		packed |= (flagS ? 0x0080 : 0);
		packed |= (flagT ? 0x0200 : 0);
		packed |= (flagU ? 0x0400 : 0);
		packed |= (flagV ? 0x0800 : 0);
		packed |= (flagW ? 0x1000 : 0);
		packed |= (flagX ? 0x2000 : 0);
		ok = ok && ArchiveCodec.matchesChar(out, packed);
		ok = ok && ArchiveCodec.matchesChar(out, (char) 0);
		ok = ok && trailer.write(out);
		ok = ok && ArchiveCodec.groupSubstring(out, valueA);
		ok = ok && ArchiveCodec.groupSubstring(out, valueB);
		ok = ok && ArchiveCodec.groupSubstring(out, valueC);
		int packedInt = 0x00000000;
		packedInt |= (flagY ? 0x00000001 : 0);
		packedInt |= (flagZ ? 0x00000002 : 0);
		// shiftedValue is masked to 30 bits before the shift so its top bits are dropped rather
		// than pushed into the sign bit. For example, 3 becomes 0x0000000C.
		packedInt |= ((shiftedValue & 0x3FFFFFFF) << 2);
		ok = ok && ArchiveCodec.groupSubstring(out, packedInt);
		ok = ok && ArchiveCodec.groupSubstring(out, 0);
		ok = ok && ArchiveCodec.groupSubstring(out, 0);
		ok = ok && ArchiveCodec.groupSubstring(out, 0);
		ok = ok && ArchiveCodec.groupSubstring(out, 0);
		ok = ok && ArchiveCodec.groupSubstring(out, 0);
		ok = ok && ArchiveCodec.groupSubstring(out, 0);
		ok = ok && ArchiveCodec.groupSubstring(out, 0);
		ok = ok && ArchiveCodec.matchesChar(out, (char) 0);
		ok = ok && ArchiveCodec.groupSubstring(out, valueD);
		ok = ok && ArchiveCodec.matchesChar(out, charA);
		ok = ok && ArchiveCodec.matchesChar(out, charB);
		ok = ok && ArchiveCodec.groupSubstring(out, valueE);
		ok = ok && ArchiveCodec.groupSubstring(out, valueF);
		ok = ok && ArchiveCodec.groupSubstring(out, 0);
		ok = ok && ArchiveCodec.matchesChar(out, charC);
		ok = ok && ArchiveCodec.matchesChar(out, charD);
		ok = ok && ArchiveCodec.matchesChar(out, charE);
		ok = ok && ArchiveCodec.matchesChar(out, charF);
		return ok;
	}
}
