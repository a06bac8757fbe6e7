/*
 * Reads and writes three char fields kept by CellAttributes plus an int argument count, and
 * measure reports a fixed 10 bytes.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ReferenceFunction extends CellAttributes {
    protected int argCount;

    public ReferenceFunction() {
        argCount = 0;
    }

    public int getArgCount() {
        return argCount;
    }

    @Override
    public int measure(CharValue charValue) {
        return 2 + 2 + 2 + 4;
    }

    public void setArgCount(int count) {
        argCount = count;
    }

    @Override
    public boolean readAndMatch(CharValue charValue, RecordReader reader, int size) {
        setFlags(ArchiveCodec.charOf(reader));
        setValue(ArchiveCodec.charOf(reader));
        setExtra(ArchiveCodec.charOf(reader));
        setArgCount(ArchiveCodec.getHeaderCount(reader));
        // The size argument is not checked, and the result is true in every case.
        return true;
    }

    @Override
    public boolean matchText(CharValue charValue, BiffWriter writer) {
        // The writes follow the same order as readAndMatch and stop at the first failure.
        return ArchiveCodec.writeCharPair(writer, getFlags()) && ArchiveCodec.writeCharPair(writer, getValue()) && ArchiveCodec.writeCharPair(writer, getExtra()) && ArchiveCodec.matchesAt(writer, getArgCount());
    }

    @Override
    public void release() {
    }

}
