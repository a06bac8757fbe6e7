/*
 * Reads and writes one two-byte word that packs a 14-bit number with two flags, using the same
 * masks both ways so a read word writes back identically.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class FlagsCharRecord extends BaseValue {
    public char charValue = 0;
    public boolean flagOne = false;
    public boolean flagTwo = false;

    public FlagsCharRecord() {
        super();

        this.charValue = 0;
        this.flagOne = false;
        this.flagTwo = false;
    }

    /**
     * Fixed encoded size in bytes, which TextPropertyRecord.size builds on.
     */
    public static int size() {
        return 2;
    }

    // low 14 bits hold the value, bits 14 and 15 the two flags
    public boolean read(ByteArrayReader feed) {
        char value = 0;
        value = ArchiveCodec.readChar2(feed);
        // Example: 0xC123 gives charValue 0x0123, with flagOne and flagTwo both true.
        this.charValue = (char) (value & 0x3FFF);
        this.flagOne = (value & 0x4000) != 0;
        this.flagTwo = (value & 0x8000) != 0;
        // Always reports success; a short read is not detected here.
        return true;
    }

    public boolean write(BufferWriter data) {
        boolean ok = true;
        char value = 0;
        // Masking first truncates a charValue above 0x3FFF, so its top bits cannot spill into the
        // flag bits.
        value = (char) (this.charValue & 0x3FFF);
        value = (char) (value | (this.flagOne ? (char) (0x4000) : 0));
        value = (char) (value | (this.flagTwo ? (char) (0x8000) : 0));
        ok = ArchiveCodec.writeCharToStream(data, value) && ok;
        return ok;
    }

}
