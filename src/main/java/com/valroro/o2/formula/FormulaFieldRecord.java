/*
 * Holds a formula field record: a header, scalar fields, a list of BorderDescriptor items and an
 * optional ChildFieldRecord. readAndMatch and matchText share one wire order: header, type, scale,
 * offset, item count, width, kind, items and then the child. A zero width tells the reader to size
 * the child from the bytes left in the record. The canAccept overloads check or update the items
 * against cell and text ranges and report whether the record should be kept. measure adds the
 * fixed body, the items and the child, so it has to match what matchText writes.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.ByteSink;
import com.valroro.text.NodeList;

class FormulaFieldRecord extends Node {
    protected FieldHeaderBase header;
    protected char type;
    protected byte scale;
    protected int offset;
    protected int width;
    protected char kind;
    protected NodeList items;
    protected ChildFieldRecord child;

    public FormulaFieldRecord() {
        this.header = new FieldHeaderBase();
        this.type = 0;
        this.scale = 0;
        this.offset = 0;
        this.width = 0;
        this.kind = 0;
        this.items = ArchiveCodec.getDefaultState();
        this.child = null;
    }

    @Override
    public int measure(CharValue ctx) {
        FieldHeaderBase fieldHeader = this.getHeader();
        int headerLength = fieldHeader.getLength();
        int itemCount = ArchiveCodec.countItems2((ArrayValue) this.getItems());
        int itemSize = BorderDescriptor.getSize();
        // Fixed body of 15 bytes plus one fixed-size descriptor per item; for example, header 8
        // and two items of size 8 give 8+15+16=39 before the child.
        int size = headerLength + 6 + 1 + 8 + itemCount * itemSize;
        ChildFieldRecord childRecord = this.getChild();
        return childRecord != null ? size + childRecord.measure(ctx) : size;
    }

    public FieldHeaderBase getHeader() {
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

    public void setChild(ChildFieldRecord child) {
        this.child = child;
    }

    @Override
    public boolean matchRangeStrict(ByteSink first, ByteSink second, ByteSink third, ByteSink fourth) {
        FieldHeaderBase fieldHeader = this.getHeader();
        // Range matching is delegated entirely to the header's bounds.
        return fieldHeader.getBounds().matchBounds(first, second, third, fourth);
    }

    @Override
    public boolean canAccept(CellRange range) {
        boolean accepted = true;
        // Only hidden ranges can reject the record, and only when every border descriptor lies
        // inside the range; with no items, allContained stays true, so the record is rejected.
        if (range.isHidden()) {
            NodeList list = this.getItems();
            int count = ArchiveCodec.countItems((ArrayValue) list);
            boolean allContained = true;
            for (int i = 0; i < count; i++) {
                BorderDescriptor descriptor = (BorderDescriptor) ArchiveCodec.itemAt2(list, i);
                allContained = allContained && range.containsRange(descriptor.left.value, descriptor.top.value,
                        descriptor.right.value, descriptor.bottom.value);
            }
            // hidden ranges that cover every border are dropped
            if (allContained) {
                accepted = false;
            }
        }
        return accepted;
    }

    @Override
    public boolean canAccept(TextRange2 range) {
        NodeList list = this.getItems();
        // Text ranges update the child, the header and every descriptor; descriptors whose update
        // fails are removed, and the record is kept only while items remain.
        if (range.getEnabled()) {
            this.pruneChildren(range);
            ByteSink first = new ByteSink('\0');
            ByteSink last = new ByteSink('\0');
            if (this.matchRange(first, last)) {
                this.getChild().applyRange(range, first.getValue(), last.getValue());
            }
            FieldHeaderBase fieldHeader = this.getHeader();
            fieldHeader.apply(range);
            // Iterates from the end so removing an item does not shift indexes that are still to
            // be visited.
            for (short i = (short) (ArchiveCodec.countItems2((ArrayValue) list) - 1); i >= 0; i--) {
                BorderDescriptor descriptor = (BorderDescriptor) ArchiveCodec.itemAt2(list, i);
                if (!descriptor.update(range)) {
                    ArchiveCodec.removeAt(list, i, true);
                }
            }
            this.removeMarkers();
        }
        return !ArchiveCodec.isZero((ArrayValue) list);
    }

    @Override
    public boolean readAndMatch(CharValue ctx, RecordReader reader, int bytesRead) {
        // Existing items and child are released first, so reading again replaces the data instead
        // of appending to it.
        ArchiveCodec.releaseChildren(this.getItems());
        this.clearChild();

        // The start position is recorded so the bytes used by the fixed part can be worked out
        // when the width is zero.
        int start = reader.getPosition();
        boolean success;

        FieldHeaderBase fieldHeader = this.getHeader();
        success = fieldHeader.read(reader);

        if (success) {
            char readType = ArchiveCodec.charOf(reader);
            this.setType(readType);
            byte readScale = ArchiveCodec.readByte(reader);
            this.setScale(readScale);
            int readOffset = ArchiveCodec.getHeaderCount(reader);
            this.setOffset(readOffset);
            // The item count comes between offset and width on the wire, although it is not stored
            // as a field.
            char itemCount = ArchiveCodec.charOf(reader);
            int readWidth = ArchiveCodec.getHeaderCount(reader);
            this.setWidth(readWidth);
            char readKind = ArchiveCodec.charOf(reader);
            this.setKind(readKind);

            NodeList list = this.getItems();
            // Stops at the first descriptor that fails to read; descriptors read before that stay
            // in the list.
            for (char j = 0; success && j < itemCount; j++) {
                BorderDescriptor descriptor = new BorderDescriptor();
                success = descriptor.read(reader);
                if (success) {
                    ArchiveCodec.appendItem(list, descriptor, false);
                }
            }

            if (success) {
                int childWidth = this.getWidth();
                // a zero width means the child takes the rest of the record
                if ((childWidth == 0 ? bytesRead - (reader.getPosition() - start) : childWidth) > 0) {
                    this.setChild(new ChildFieldRecord());
                    success = this.getChild().readRecord(ctx, reader);
                }
            }
        }
        return success;
    }

    @Override
    public boolean matchText(CharValue ctx, BiffWriter writer) {
        boolean success = true;

        FieldHeaderBase fieldHeader = this.getHeader();
        boolean written = fieldHeader.write(writer)
                && ArchiveCodec.writeCharPair(writer, this.getType())
                && ArchiveCodec.writeByte(writer, this.getScale())
                && ArchiveCodec.matchesAt(writer, this.getOffset());

        NodeList list = this.getItems();
        char itemCount = (char) ArchiveCodec.countItems2((ArrayValue) list);
        written = written && ArchiveCodec.writeCharPair(writer, itemCount);

        // A nonzero stored width is replaced by the child's real size, or 0 without a child, so it
        // matches what follows; a zero width stays zero so the reader sizes the child from the
        // remaining bytes.
        int childWidth = this.getWidth();
        if (childWidth != 0) {
            if (this.getChild() == null) {
                childWidth = 0;
            } else {
                childWidth = this.getChild().measure(ctx);
            }
            this.setWidth(childWidth);
        }

        boolean itemsWritten = written && ArchiveCodec.matchesAt(writer, childWidth)
                && ArchiveCodec.writeCharPair(writer, this.getKind());

        // Items are written in list order, and writing stops at the first failure.
        for (char i = 0; itemsWritten && i < itemCount; i++) {
            itemsWritten = ((BorderDescriptor) ArchiveCodec.itemAt2(list, i)).write(writer);
        }

        // With a child, success needs both the items and the child written; without one, success
        // is the result of the items alone.
        if (this.getChild() != null) {
            if (!itemsWritten || !this.getChild().matchText(ctx, writer)) {
                success = false;
            }
        } else {
            success = itemsWritten;
        }
        return success;
    }

    @Override
    public boolean acceptsChar(char recordType) {
        // Accepts four child record types; removeMarkers later strips three of them.
        return recordType == '\u0877' || recordType == '\u087e' || recordType == '\u087f' || recordType == '\u0895';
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

    public char getType() {
        return this.type;
    }

    public byte getScale() {
        return this.scale;
    }

    @Override
    public char getKey() {
        return '\u0875';
    }

    public int getOffset() {
        return this.offset;
    }

    public int getWidth() {
        return this.width;
    }

    public char getKind() {
        return this.kind;
    }

    public NodeList getItems() {
        return this.items;
    }

    @Override
    public void reset() {
        this.clearHeader();

        // Items are released one by one before the list itself, then the list and child references
        // are cleared.
        ArchiveCodec.releaseChildren(this.items);

        if (this.items != null) {
            this.items.release();
            this.items = null;
        }

        this.clearChild();
    }

    public ChildFieldRecord getChild() {
        return this.child;
    }

    public void clearChild() {
        this.child = null;
    }

    public void removeMarkers() {
        for (int i = ArchiveCodec.countItems2((ArrayValue) this.children) - 1; i >= 0; i--) {
            char recordType = ((RecordNode) ArchiveCodec.itemAt2(this.children, i)).getRecordType();
            if (recordType == '\u087e' || recordType == '\u087f' || recordType == '\u0895') {
                ArchiveCodec.removeAt(this.children, i, true);
            }
        }
    }
}
