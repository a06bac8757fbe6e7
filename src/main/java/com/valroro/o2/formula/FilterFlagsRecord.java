/*
 * Holds eight 2-byte values and reads or writes them in slot order, starting with slot1.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

// Record of eight 2-byte fields

class FilterFlagsRecord extends BaseValue {
    /**
     * Each slot holds one 2-byte value; the constructor starts all eight at 0.
     */
    public char slot1;
    public char slot2;
    public char slot3;
    public char slot4;
    public char slot5;
    public char slot6;
    public char slot7;
    public char slot8;

    public FilterFlagsRecord() {
        slot1 = 0;
        slot2 = 0;
        slot3 = 0;
        slot4 = 0;
        slot5 = 0;
        slot6 = 0;
        slot7 = 0;
        slot8 = 0;
    }

    public int getSize() { return 16; } // 8 fields × 2 bytes each

    /**
     * Consumes the 16 bytes that getSize reports. It returns true on every path, since no read
     * result is checked.
     */
    public boolean read(RecordReader reader) {
        slot1 = ArchiveCodec.readChar2(reader);
        slot2 = ArchiveCodec.readChar2(reader);
        slot3 = ArchiveCodec.readChar2(reader);
        slot4 = ArchiveCodec.readChar2(reader);
        slot5 = ArchiveCodec.readChar2(reader);
        slot6 = ArchiveCodec.readChar2(reader);
        slot7 = ArchiveCodec.readChar2(reader);
        slot8 = ArchiveCodec.readChar2(reader);
        return true;
    }

    /**
     * Writes in the same order that read uses. Once a write fails, the && keeps later slots from
     * being written and false is returned.
     */
    public boolean write(BiffWriter writer) {
        boolean ok = true;
        ok = ok && ArchiveCodec.writeCharToStream(writer, slot1);
        ok = ok && ArchiveCodec.writeCharToStream(writer, slot2);
        ok = ok && ArchiveCodec.writeCharToStream(writer, slot3);
        ok = ok && ArchiveCodec.writeCharToStream(writer, slot4);
        ok = ok && ArchiveCodec.writeCharToStream(writer, slot5);
        ok = ok && ArchiveCodec.writeCharToStream(writer, slot6);
        ok = ok && ArchiveCodec.writeCharToStream(writer, slot7);
        ok = ok && ArchiveCodec.writeCharToStream(writer, slot8);
        return ok;
    }

    @Override
    public void onRelease() {
        // nothing owned
    }
}
