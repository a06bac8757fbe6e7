/*
 * Holds a row index, a flag character and an optional BorderPairStyle child, and moves them
 * between a RecordReader and a BiffWriter. readFrom reads the index and the flag, then builds and
 * fills a child only when the index is positive, using the index as the item count. matchText
 * writes the index and the flag, then the child if there is one. onAttached takes over another
 * ArrayNode's values and gives this node its own copy of that node's child.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.BiffWriter;

class ArrayNode extends Node {
    public ArrayNode() {

    }

    protected int rowIndex = 0;

    public int getRowIndex() {
        return rowIndex;
    }

    protected char flagChar = 0;

    @Override
    public int measure(CharValue charCode) {
        if (getChild() != null) {
            // The size is a fixed six plus the child's own measure, so a child measuring 10 gives
            // 16.
            return 2 + (2) + 2 + getChild().measure(charCode);
        }
        return 2 + (2) + 2;
    }

    public char getFlagChar() {
        return flagChar;
    }

    protected BorderPairStyle child = null;

    public void setFlagChar(char c) {
        flagChar = c;
    }

    public void setRowIndex(int value) {
        rowIndex = value;
    }

    public BorderPairStyle getChild() {
        return child;
    }

    public void setChild(BorderPairStyle child_) {
        child = child_;
    }

    public void clearChild() {
        child = null;
    }

    @Override
    public void onAttached(Node node) {
        super.onAttached(node);
        // The cast requires the attached node to be an ArrayNode; any other node throws
        // ClassCastException.
        ArrayNode array = (ArrayNode) node;
        setRowIndex(array.getRowIndex());
        setFlagChar(array.getFlagChar());
        // Clearing first stops an earlier child from surviving when the source node has none.
        clearChild();
        BorderPairStyle child = array.getChild();
        if (child != null) {
            setChild((BorderPairStyle) child.copy());
        }
    }

    public boolean readFrom(CharValue charCode, RecordReader reader) {
        boolean ok = true;
        // Clearing first means a zero or negative index leaves no child behind from an earlier
        // read.
        clearChild();
        int rowIndex = ArchiveCodec.readRecordInt(reader);
        setRowIndex(rowIndex);
        setFlagChar(ArchiveCodec.readRecordChar(reader));
        if (rowIndex > 0) {
            setChild(new BorderPairStyle());
            // The row index doubles as the number of items the child reads, so an index of 3 reads
            // three items.
            ok = getChild().readItems(charCode, reader, rowIndex);
        }
        return ok;
    }

    @Override
    public boolean matchText(CharValue charCode, BiffWriter writer) {
        boolean ok = true;
        // The index and the flag must both be written; the child is written only if they
        // succeeded.
        ok = (ArchiveCodec.writeRecordInt(writer, getRowIndex()) && ArchiveCodec.writeCharPair(writer,
                getFlagChar()))
                && ok;
        if (getChild() != null) {
            ok = ok && getChild().matchText(charCode, writer);
        }
        return ok;
    }

    @Override
    public Node newInstance() {
        return new ArrayNode();
    }

    @Override
    public void release() {
        clearChild();
    }
}
