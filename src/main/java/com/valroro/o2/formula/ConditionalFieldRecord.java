/*
 * Holds a field record made of a header, a type, a scale and an offset, with an optional trailing
 * ParagraphFlags2 node kept in next. readAndMatch and matchText share one rule: type 2 means the
 * flags node follows the fixed fields, and any other type means it does not. measure adds the
 * length of next, when present, to the fixed size. reset drops both the header and next.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ConditionalFieldRecord extends Node {
    protected FieldHeader header;
    protected char type;
    protected byte scale;
    protected int offset;
    protected Node next;

    public ConditionalFieldRecord() {
        this.header = new FieldHeader();
        FieldHeader fieldHeader = this.getHeader();
        fieldHeader.recordType = '\u0867';
        this.type = 0;
        // Scale starts at 1 here, unlike the other field records in this package, which start it
        // at 0.
        this.scale = 1;
        this.offset = 0;
        this.next = null;
    }

    @Override
    public int measure(CharValue ctx) {
        // A null next adds nothing, so a record without trailing flags measures as header length
        // plus 7; for example, header 8 gives 15.
        Node nextRecord = this.getNext();
        int nextLength = 0;
        if (nextRecord != null) {
            nextLength = nextRecord.getLength();
        }
        FieldHeader fieldHeader = this.getHeader();
        int headerLength = fieldHeader.getLength();
        return nextLength + (headerLength + 2 + 1 + 4);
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
    public boolean readAndMatch(CharValue ctx, RecordReader reader, int bytesRead) {
        boolean success = false;

        FieldHeader fieldHeader = this.getHeader();
        success = fieldHeader.read(reader);
        if (success) {
            char readType = ArchiveCodec.charOf(reader);
            this.setType(readType);
            byte readScale = ArchiveCodec.readByte(reader);
            this.setScale(readScale);
            int readOffset = ArchiveCodec.getHeaderCount(reader);
            this.setOffset(readOffset);

            // type 2 carries trailing paragraph flags
            if (this.getType() == 2) {
                ParagraphFlags2 flags = new ParagraphFlags2();
                success = flags.readFlags(reader);
                this.setNext(flags);
            }
        }
        return success;
    }

    @Override
    public boolean matchText(CharValue ctx, BiffWriter writer) {
        boolean success;

        FieldHeader fieldHeader = this.getHeader();
        boolean written = fieldHeader.write(writer)
                && ArchiveCodec.writeCharPair(writer, this.getType())
                && ArchiveCodec.writeByte(writer, this.getScale())
                && ArchiveCodec.matchesAt(writer, this.getOffset());

        // Precondition: when the type is 2, next must hold a ParagraphFlags2, because it is cast
        // and written straight after the fixed fields; the flags are written only if the fixed
        // fields were written.
        if (this.getType() == 2) {
            ParagraphFlags2 flags = (ParagraphFlags2) this.getNext();
            success = written && flags.writeFlags(writer);
        } else {
            success = written;
        }
        return success;
    }

    public void clearHeader() {
        this.header = null;
    }

    public void setNext(Node next) {
        this.next = next;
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

    public Node getNext() {
        return this.next;
    }

    public void clearNext() {
        this.next = null;
    }

    @Override
    public void reset() {
        // Both references are cleared, so the record is unusable until a header is set again.
        this.clearHeader();
        this.clearNext();
    }
}
