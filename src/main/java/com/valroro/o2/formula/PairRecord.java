/*
 * Holds two integers that are read from a record stream with getRowCount and written back in the
 * same order with isBlankAt. onAttached copies both from another PairRecord, and getLength reports
 * a fixed 8.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class PairRecord extends Node {
    public int first;
    public int second;

    public PairRecord() {
        super();
        this.first = 0;
        this.second = 0;
    }

    @Override
    public void onAttached(final Node node) {
        super.onAttached(node);
        // The attached node must be a PairRecord, or the cast throws ClassCastException.
        final PairRecord pairRecord = (PairRecord)node;
        this.first = pairRecord.first;
        this.second = pairRecord.second;
    }

    public boolean read(final RecordReader recordReader) {
        this.first = ArchiveCodec.getRowCount(recordReader);
        this.second = ArchiveCodec.getRowCount(recordReader);
        return true;
    }

    public boolean matches(final BiffWriter biffWriter) {
        return ArchiveCodec.isBlankAt(biffWriter, this.first) && ArchiveCodec.isBlankAt(biffWriter, this.second);
    }

    @Override
    public Node newInstance() {
        return new PairRecord();
    }

    @Override
    public int getLength() {
        return 8;
    }
}
