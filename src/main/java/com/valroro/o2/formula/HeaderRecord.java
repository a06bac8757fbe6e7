/*
 * Holds a fixed-layout header that is read field by field and written back in the same order. One
 * flags byte is split into a two-bit category and five booleans. ArrayRecord reads this header
 * first and uses countCols and countRows as the byte lengths of its two item lists. It resets both
 * before writing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class HeaderRecord extends BaseValue {
    public int size;
    public byte type;
    public byte category;
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public boolean flagD;
    public boolean flagE;
    public byte[] data;
    public byte code;
    public int offset;
    public byte countRows;
    public byte countCols;
    public byte spare;
    public byte tail;

    public HeaderRecord() {
        size = 0;
        type = 0;
        category = 0;
        flagA = false;
        flagB = false;
        flagC = false;
        flagD = false;
        flagE = false;
        data = null;
        code = 0;
        offset = 0;
        countRows = 0;
        countCols = 0;
        spare = 0;
        tail = 0;
    }

    public boolean read(ByteArrayReader reader) {
        size = ArchiveCodec.getRowCount(reader);
        type = ArchiveCodec.readByte(reader);
        byte flags = ArchiveCodec.readByte(reader);
        // Bit 64 is not kept in any field, so it comes back as 0 on write.
        category = (byte)(flags & 3);
        flagA = (flags & 4) != 0;
        flagB = (flags & 8) != 0;
        flagC = (flags & 16) != 0;
        flagD = (flags & 32) != 0;
        flagE = (flags & 128) != 0;
        // A new 9-byte array is allocated on every read.
        data = new byte[9];
        // Only the result of the data read decides the return value; the other reads are not
        // checked.
        boolean ok = ArchiveCodec.readBytesRange(reader, data, 0, 9, true);
        code = ArchiveCodec.readByte(reader);
        offset = ArchiveCodec.getRowCount(reader);
        // value is not kept; it is written back as 0
        ArchiveCodec.getRowCount(reader);
        countRows = ArchiveCodec.readByte(reader);
        countCols = ArchiveCodec.readByte(reader);
        spare = ArchiveCodec.readByte(reader);
        tail = ArchiveCodec.readByte(reader);
        return ok;
    }

    public boolean write(BufferWriter writer) {
        boolean ok = ArchiveCodec.groupSubstring(writer, size) && ArchiveCodec.matchesByte(writer, type);
        int flags = category & 3;
        flags |= flagA ? 4 : 0;
        flags |= flagB ? 8 : 0;
        flags |= flagC ? 16 : 0;
        flags |= flagD ? 32 : 0;
        flags |= flagE ? 128 : 0;
        // The chain stops at the first failed write, so later fields are not written after a
        // failure.
        return ok && ArchiveCodec.matchesByte(writer, (byte)flags) && ArchiveCodec.matchesBytes(writer, data, 0, 9) && ArchiveCodec.matchesByte(writer, code) && ArchiveCodec.groupSubstring(writer, offset) && ArchiveCodec.groupSubstring(writer, 0) && ArchiveCodec.matchesByte(writer, countRows) && ArchiveCodec.matchesByte(writer, countCols) && ArchiveCodec.matchesByte(writer, spare) && ArchiveCodec.matchesByte(writer, tail);
    }

    @Override
    public void release() {
        // Only the data array is dropped; the other fields keep their values.
        data = null;
    }

}
