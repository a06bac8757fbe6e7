/*
 * One entry of IndexedPairListRecord: a 32-bit value followed by a shorter value, read and written
 * in that order.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class IntAndShortRecord extends BaseValue {
    public int intValue = 0;
    public int shortValue = 0;

    public IntAndShortRecord() {
        super();

        this.intValue = 0;
        this.shortValue = 0;
    }

    public static int size() {
        // Reports 4 + 2 + 2 = 8 bytes, the amount IndexedPairListRecord.getContentSize counts for
        // each entry.
        return 4 + 2 + 2;
    }

    public boolean read(ByteArrayReader feed) {
        boolean ok = true;
        this.intValue = ArchiveCodec.getRowCount(feed);
        this.shortValue = ArchiveCodec.getHeaderCount(feed);
        return ok;
    }

    public boolean write(BufferWriter data) {
        boolean ok = true;
        ok = ArchiveCodec.isBlankAt(data, this.intValue) && ok;
        // shortValue is held in an int but written through matchesAt, the same routine QuadRecord
        // and ShortIntRecord use for their short fields.
        ok = ok && ArchiveCodec.matchesAt(data, this.shortValue);
        return ok;
    }

}
