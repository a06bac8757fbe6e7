/*
 * Holds two integers, a count and a value, read from a record stream and written back in the same
 * order. onAttached copies both from another IntRecord, newInstance makes an empty one, and
 * getLength reports a fixed length of 8.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class IntRecord extends Node {
    public int count;
    protected int value;

    public IntRecord() {
        super();
        this.count = 0;
        this.value = 0;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(final int value) {
        this.value = value;
    }

    @Override
    public void onAttached(final Node node) {
        super.onAttached(node);
        // The cast requires the attached node to be an IntRecord; any other Node type throws
        // ClassCastException.
        final IntRecord intRecord = (IntRecord)node;
        this.setValue(intRecord.getValue());
        this.count = intRecord.count;
    }

    public boolean read(final RecordReader recordReader) {
        this.count = ArchiveCodec.getRowCount(recordReader);
        this.setValue(ArchiveCodec.countGroups(recordReader));
        return true;
    }

    public boolean matches(final BiffWriter biffWriter) {
        return ArchiveCodec.isBlankAt(biffWriter, this.count) && ArchiveCodec.writeIntToStream(biffWriter, this.getValue());
    }

    @Override
    public Node newInstance() {
        return new IntRecord();
    }

    @Override
    public int getLength() {
        return 8;
    }
}
