/*
 * Wraps one TextFieldRecord behind a leading integer mode. readRecord reads the mode and then lets
 * the child read its own data, and matchText writes them in the same order. measure adds 4 to the
 * child's size for the mode. onAttached rebuilds this record from a source by copying its child
 * and mode.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class FieldGroupRecord extends Node {
    public int mode = 0;
    protected TextFieldRecord child;

    public FieldGroupRecord() {
        this.child = new TextFieldRecord();
        this.mode = 0;
    }

    @Override
    public int measure(CharValue ctx) {
        TextFieldRecord record = this.getChild();
        // Assumes a child is present; the extra 4 accounts for the mode value written before it.
        return record.measure(ctx) + 4;
    }

    public TextFieldRecord getChild() {
        return this.child;
    }

    public void setChild(TextFieldRecord child) {
        this.child = child;
    }

    @Override
    public void onAttached(Node source) {
        super.onAttached(source);
        FieldGroupRecord other = (FieldGroupRecord) source;
        // The old child is dropped before copying, so if the source has no child this record ends
        // up with none as well.
        this.clearChild();
        TextFieldRecord otherChild = other.getChild();
        if (otherChild != null) {
            TextFieldRecord copied = (TextFieldRecord) otherChild.copy();
            this.setChild(copied);
        }
        this.mode = other.mode;
    }

    public boolean readRecord(CharValue ctx, RecordReader reader) {
        // Mode is read first and the child reads from the same reader right after, matching the
        // write order in matchText.
        this.mode = ArchiveCodec.getRowCount(reader);
        TextFieldRecord record = this.getChild();
        return record.readRecord(ctx, reader);
    }

    @Override
    public boolean matchText(CharValue ctx, BiffWriter writer) {
        // The child is written only if the mode was written; the return value reflects both steps.
        boolean success = ArchiveCodec.matchesAt(writer, this.mode);
        if (success) {
            TextFieldRecord record = this.getChild();
            success = record.matchText(ctx, writer);
        }
        return success;
    }

    public void clearChild() {
        this.child = null;
    }

    @Override
    public Node newInstance() {
        return new FieldGroupRecord();
    }

    @Override
    public void reset() {
        this.clearChild();
    }
}
