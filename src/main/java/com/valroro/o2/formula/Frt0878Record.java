package com.valroro.o2.formula;

/**
 * Future record 0x0878: the repeated record type and its future-record flags; the rest of the
 * header and the data follow.
 */
class Frt0878Record extends HeadTailRecord {
    public Frt0878Record() {
        super(2, 2);
    }

    public int getRecordType() {
        return fields[0];
    }

    public int getFrtFlags() {
        return fields[1];
    }
}
