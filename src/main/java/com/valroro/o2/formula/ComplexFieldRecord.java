/*
 * Holds one fixed-layout field record: a header followed by type, scale, offset, width, height and
 * kind values. readAndMatch fills the fields from a RecordReader in the same order that matchText
 * writes them to a BiffWriter, so the two must change together. measure gives the byte size that
 * matches this layout. The canAccept overloads prune child nodes against a range and keep the
 * record only while children remain. reset drops the header reference.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ComplexFieldRecord extends Node {
    protected FieldHeader header;
    protected char type;
    protected byte scale;
    protected int offset;
    protected int width;
    protected int height;
    protected char kind;

    public ComplexFieldRecord() {
        // The header is created here and stamped with this record's type, so a freshly built
        // record can be written without reading one first.
        this.header = new FieldHeader();
        FieldHeader fieldHeader = this.getHeader();
        fieldHeader.recordType = '\u0871';
        this.type = 0;
        this.scale = 0;
        this.offset = 0;
        this.width = 0;
        this.height = 0;
        this.kind = 0;
    }

    @Override
    public int measure(CharValue ctx) {
        FieldHeader fieldHeader = this.getHeader();
        // Size is the header length plus a fixed 17-byte body for the six value fields; for
        // example, a header of 8 bytes gives 25.
        return fieldHeader.getLength() + 4 + 1 + 12;
    }

    public FieldHeader getHeader() {
        return this.header;
    }

    public void setScale(byte scale) {
        this.scale = scale;
    }

    public void setType(char type) {
        this.type = type;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public boolean canAccept(CellRange range) {
        if (range.isHidden()) {
            this.pruneChildren(range);
        }
        int count = this.childCount();
        return count > 0;
    }

    @Override
    public boolean canAccept(TextRange2 range) {
        // Same rule as the CellRange overload, but pruning is gated on the range being enabled
        // rather than hidden.
        if (range.getEnabled()) {
            this.pruneChildren(range);
        }
        int count = this.childCount();
        return count > 0;
    }

    @Override
    public boolean readAndMatch(CharValue ctx, RecordReader reader, int bytesRead) {
        boolean success = false;

        FieldHeader fieldHeader = this.getHeader();
        // Body fields are read only after the header reads correctly; on failure the fields keep
        // their previous values and false is returned.
        success = fieldHeader.read(reader);
        if (success) {
            char readType = ArchiveCodec.charOf(reader);
            this.setType(readType);
            byte readScale = ArchiveCodec.readByte(reader);
            this.setScale(readScale);
            int readOffset = ArchiveCodec.getHeaderCount(reader);
            this.setOffset(readOffset);
            int readWidth = ArchiveCodec.getHeaderCount(reader);
            this.setWidth(readWidth);
            int readHeight = ArchiveCodec.getHeaderCount(reader);
            this.setHeight(readHeight);
            char readKind = ArchiveCodec.charOf(reader);
            this.setKind(readKind);
        }
        return success;
    }

    @Override
    public boolean matchText(CharValue ctx, BiffWriter writer) {
        boolean success = false;

        FieldHeader fieldHeader = this.getHeader();
        boolean written = fieldHeader.write(writer);
        if (written) {
            char currentType = this.getType();
            written = ArchiveCodec.writeCharPair(writer, currentType);
            if (written) {
                byte currentScale = this.getScale();
                written = ArchiveCodec.writeByte(writer, currentScale);
                if (written) {
                    int currentOffset = this.getOffset();
                    written = ArchiveCodec.matchesAt(writer, currentOffset);
                    if (written) {
                        int currentWidth = this.getWidth();
                        written = ArchiveCodec.matchesAt(writer, currentWidth);
                        if (written) {
                            int currentHeight = this.getHeight();
                            written = ArchiveCodec.matchesAt(writer, currentHeight);
                            if (written) {
                                char currentKind = this.getKind();
                                success = ArchiveCodec.writeCharPair(writer, currentKind);
                            }
                        }
                    }
                }
            }
        }
        return success;
    }

    @Override
    public boolean acceptsChar(char recordType) {
        // Only these two child record types are accepted under this record.
        return recordType == '\u0872' || recordType == '\u0878';
    }

    public void clearHeader() {
        this.header = null;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setKind(char kind) {
        this.kind = kind;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public char getType() {
        return this.type;
    }

    public byte getScale() {
        return this.scale;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public char getKind() {
        return this.kind;
    }

    @Override
    public void reset() {
        this.clearHeader();
    }
}
