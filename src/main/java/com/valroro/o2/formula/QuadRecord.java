/*
 * Leading block of IndexedPairListRecord: a 32-bit value followed by three short values, read and
 * written in that order. Its firstShort is one more than the number of pairs the owner reads.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class QuadRecord extends BaseValue {
    public int intValue = 0;
    public int firstShort = 0;
    public int secondShort = 0;
    public int thirdShort = 0;

    public QuadRecord() {
        super();

        this.intValue = 0;
        this.firstShort = 0;
        this.secondShort = 0;
        this.thirdShort = 0;
    }

    /**
     * Reports 16 bytes, the amount IndexedPairListRecord.getContentSize adds for this block.
     */
    public static int size() {
        return 4 + 2 + 2 + 2 + 4 + 2;
    }

    public boolean read(ByteArrayReader feed) {
        boolean ok = true;
        this.intValue = ArchiveCodec.getRowCount(feed);
        this.firstShort = ArchiveCodec.getHeaderCount(feed);
        this.secondShort = ArchiveCodec.getHeaderCount(feed);
        this.thirdShort = ArchiveCodec.getHeaderCount(feed);
        return ok;
    }

    public boolean write(BufferWriter data) {
        boolean ok = true;
        // All four fields are written with matchesAt, in the same order read takes them.
        ok = ArchiveCodec.matchesAt(data, this.intValue) && ok;
        ok = ok && ArchiveCodec.matchesAt(data, this.firstShort);
        ok = ok && ArchiveCodec.matchesAt(data, this.secondShort);
        ok = ok && ArchiveCodec.matchesAt(data, this.thirdShort);
        return ok;
    }
}
