/*
 * Holds a node carrying a one-byte row and column plus two int indexes. readFrom and isValid move
 * these four values through ArchiveCodec in one set order, and onAttached copies all four from the
 * parent node.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class CellRecord extends Node {
    protected byte row = 0;
    protected byte column = 0;
    protected int firstIndex = 0;
    protected int lastIndex = 0;

    public CellRecord() {
    }

    @Override
    public Node newInstance() {
        return new CellRecord();
    }

    /**
     * Ten bytes: one each for row and column, four each for the two indexes, matching the values
     * readFrom and isValid move.
     */
    @Override
    public int getLength() {
        return 1 + 1 + 4 + 4;
    }

    public byte getRow() {
        return row;
    }

    public void setRow(byte row) {
        this.row = row;
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    /**
     * The parent must be a CellRecord; any other node type fails the cast with a
     * ClassCastException.
     */
    @Override
    public void onAttached(Node parentNode) {
        super.onAttached(parentNode);
        CellRecord cellNode = (CellRecord) parentNode;
        setRow(cellNode.getRow());
        setColumn(cellNode.getColumn());
        setFirstIndex(cellNode.getFirstIndex());
        setLastIndex(cellNode.getLastIndex());
    }

    /**
     * Reads row, column, first index and last index in that order, and returns true whatever the
     * codec calls produce.
     */
    public boolean readFrom(RecordReader reader) {
        setRow(ArchiveCodec.readByte(reader));
        setColumn(ArchiveCodec.readByte(reader));
        setFirstIndex(ArchiveCodec.getHeaderCount(reader));
        setLastIndex(ArchiveCodec.getHeaderCount(reader));
        return true;
    }

    /**
     * Writes the four values in the order readFrom reads them; the && chain stops at the first
     * call that returns false.
     */
    public boolean isValid(BiffWriter writer) {
        return (
            ArchiveCodec.writeByte(writer, getRow()) &&
                ArchiveCodec.writeByte(writer, getColumn()) &&
                ArchiveCodec.matchesAt(writer, getFirstIndex()) &&
                ArchiveCodec.matchesAt(writer, getLastIndex())
            );
    }

    public byte getColumn() {
        return column;
    }

    public void setColumn(byte column) {
        this.column = column;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    /**
     * For row 6 this yields the low byte of the last index, so 0x1234 gives 0x34; any other row
     * gives char 0.
     */
    public char getChar() {
        return getRow() == 6 ? (char) (getLastIndex() & 0xff) : (char) 0;
    }
}
