/*
 * Escher record whose body is two 32-bit values, first then second; getContentSize adds their
 * eight bytes to the base size.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class IntPairRecord2 extends EscherRecord {
    public int firstValue = 0;
    public int secondValue = 0;

    public IntPairRecord2() {
        super();

        this.firstValue = 0;
        this.secondValue = 0;
    }

    @Override
    public int getContentSize() {
        return super.getContentSize() + 4 + 4;
    }

    @Override
    public boolean readContent(ByteArrayReader feed) {
        boolean ok = true;
        ok = super.readContent(feed) && ok;
        // Both values are read in field order right after the base content, matching writeContent.
        this.firstValue = ArchiveCodec.getRowCount(feed);
        this.secondValue = ArchiveCodec.getRowCount(feed);
        return ok;
    }

    @Override
    public boolean writeContent(BufferWriter data) {
        boolean ok = true;
        ok = super.writeContent(data) && ok;
        // If a write fails, the remaining write is skipped because ok short-circuits, and false is
        // returned.
        ok = ok && ArchiveCodec.isBlankAt(data, this.firstValue);
        ok = ok && ArchiveCodec.isBlankAt(data, this.secondValue);
        return ok;
    }

    @Override
    public void dispose() {
    }

}
