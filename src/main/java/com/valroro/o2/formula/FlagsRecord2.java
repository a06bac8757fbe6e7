/*
 * Packs a 14-bit index and two flags into one 16-bit field of a record stream, reading and writing
 * it with the same bit layout.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class FlagsRecord2 extends Node {
    public char index = '\0';
    public boolean flagB = false;
    public boolean flagC = false;

    public FlagsRecord2() {
        index = '\0';
        flagB = false;
        flagC = false;
    }

    // Low 14 bits hold the index, bit 14 and bit 15 the two flags
    public boolean readFlags(RecordReader reader) {
        char field = ArchiveCodec.charOf(reader);
        index = (char)(field & 0x3FFF);
        flagB = (field & 0x4000) != 0;
        flagC = (0x8000 & field) != 0;
        return true;
    }

    public boolean writeFlags(BiffWriter writer) {
        // Index bits above the low 14 are masked off, so index 5 with flagB set and flagC clear
        // writes 0x4005.
        char flagU = (char)((char)(index & 0x3FFF) | 0);
        flagU |= (flagB ? 0x4000 : 0);
        flagU |= (flagC ? 0x8000 : 0);
        return ArchiveCodec.writeCharPair(writer, flagU);
    }
}
