/*
 * Reads and writes a fixed-layout header that follows the inherited extended paragraph flags. The
 * layout is twelve booleans packed into one int, then a 16-bit mode word holding four booleans, a
 * 3-bit priority and one more boolean, then three ints, a byte, a pad byte and a char. readHeader
 * and writeHeader walk this layout in the same order, field for field. A change to one method must
 * be repeated in the other, or written headers will no longer read back.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class FrameHeader extends ExtendedParagraphFlags {
	public boolean flagA = false;
	public boolean flagB = false;
	public boolean flagC = false;
	public boolean flagD = false;
	public boolean flagE = false;
	public boolean flagF = false;
	public boolean flagG = false;
	public boolean flagH = false;
	public boolean flagI = false;
	public boolean flagJ = false;
	public boolean flagK = false;
	public boolean flagL = false;
	public boolean modeA = false; // bit 0
	public boolean modeB = false; // bit 1
	public boolean modeC = false; // bit 2
	public boolean modeD = false; // bit 3
	public byte priority = 0; // bits 4-6
	public boolean modeE = false; // bit 7
	public int countA = 0;
	public int countB = 0;
	public int countC = 0;
	public byte codeByte = 0;
	public char codeChar = 0;

	public FrameHeader() {
		flagA = false;
		flagB = false;
		flagC = false;
		flagD = false;
		flagE = false;
		flagF = false;
		flagG = false;
		flagH = false;
		flagI = false;
		flagJ = false;
		flagK = false;
		flagL = false;
		modeA = false;
		modeB = false;
		modeC = false;
		modeD = false;
		// The default priority 3 is packed by writeHeader as 0x0030 in the mode word.
		priority = 3;
		modeE = false;
		countA = 0;
		countB = 0;
		countC = 0;
		codeByte = 0;
		codeChar = 0;
	}

	@Override
	public void dispose() {
	}

	/**
	 * Only the inherited flag read feeds the returned result. The ArchiveCodec reads that follow
	 * run whatever ok holds, and their outcome is not checked here.
	 */
	public boolean readHeader(ByteArrayReader data) {
		boolean ok = true;
		ok = ok && super.readFlagsExt(data);
		int packed = ArchiveCodec.readInt(data);
		flagA = (packed & 0x0001) != 0;
		flagB = (packed & 0x0002) != 0;
		flagC = (packed & 0x0004) != 0;
		flagD = (packed & 0x0008) != 0;
		flagE = (packed & 0x0010) != 0;
		flagF = (packed & 0x0020) != 0;
		flagG = (packed & 0x0040) != 0;
		flagH = (packed & 0x0080) != 0;
		flagI = (packed & 0x0100) != 0;
		// Bit 0x0200 is not mapped, so flagJ takes 0x0400, and writeHeader leaves the same gap.
		flagJ = (packed & 0x0400) != 0;
		flagK = (packed & 0x0800) != 0;
		flagL = (packed & 0x1000) != 0;
		char mixedMode = ArchiveCodec.readChar(data);
		modeA = (mixedMode & 0x0001) != 0;
		modeB = (mixedMode & 0x0002) != 0;
		modeC = (mixedMode & 0x0004) != 0;
		modeD = (mixedMode & 0x0008) != 0;
		// The priority is bits 4-6 shifted down. For example, mixedMode 0x0035 gives (0x0030 >>>
		// 4) = 3, and its bits 0 and 2 set modeA and modeC.
		priority = (byte) ((mixedMode & 0x0070) >>> 4);
		modeE = (mixedMode & 0x0080) != 0;
		countA = ArchiveCodec.readInt(data);
		countB = ArchiveCodec.readInt(data);
		countC = ArchiveCodec.readInt(data);
		codeByte = ArchiveCodec.readByte(data);
		// This pad byte is read and discarded, and writeHeader emits 0 in its place.
		ArchiveCodec.readByte(data);
		codeChar = ArchiveCodec.readChar(data);
		return ok;
	}

	/**
	 * Each write is chained with &&, so after the first failed write the later writes are skipped
	 * and false is returned.
	 */
	public boolean writeHeader(BufferWriter out) {
		boolean ok = true;
		ok = ok && this.writeFlagsExt(out);
		int packed = 0x0000 | (flagA ? 0x0001 : 0) | (flagB ? 0x0002 : 0)
				| (flagC ? 0x0004 : 0) | (flagD ? 0x0008 : 0)
				| (flagE ? 0x0010 : 0) | (flagF ? 0x0020 : 0)
				| (flagG ? 0x0040 : 0) | (flagH ? 0x0080 : 0)
				| (flagI ? 0x0100 : 0) | (flagJ ? 0x0400 : 0)
				| (flagK ? 0x0800 : 0) | (flagL ? 0x1000 : 0);
		ok = ok && ArchiveCodec.groupSubstring(out, packed);
		char mixedMode = (char) (0x0000 | (modeA ? 0x0001 : 0) | (modeB ? 0x0002 : 0)
				| (modeC ? 0x0004 : 0) | (modeD ? 0x0008 : 0));
		// The priority is masked to three bits so it cannot spill into bit 7, which is modeE. For
		// example, priority 9 (binary 1001) becomes 1 and is packed as 0x0010.
		mixedMode |= ((priority & 0x07) << 4);
		mixedMode |= (modeE ? 0x0080 : 0);
		ok = ok && ArchiveCodec.matchesChar(out, mixedMode);
		ok = ok && ArchiveCodec.groupSubstring(out, countA);
		ok = ok && ArchiveCodec.groupSubstring(out, countB);
		ok = ok && ArchiveCodec.groupSubstring(out, countC);
		ok = ok && ArchiveCodec.matchesByte(out, codeByte);
		ok = ok && ArchiveCodec.matchesByte(out, (byte) 0);
		ok = ok && ArchiveCodec.matchesChar(out, codeChar);
		return ok;
	}
}
