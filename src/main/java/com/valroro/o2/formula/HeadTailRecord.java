package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * A record body read as a few fixed little-endian fields (1, 2 or 4 bytes wide, as the subclass's
 * widths give them) followed by the rest of the record, which is kept as bytes and written back
 * unchanged. measure, readAndMatch and matchText all use the same widths.
 */
class HeadTailRecord extends Node {
    protected final int[] widths;
    protected final int[] fields;
    protected byte[] tail = new byte[0];

    protected HeadTailRecord(int... widths) {
        this.widths = widths;
        this.fields = new int[widths.length];
    }

    public int getField(int index) {
        return fields[index];
    }

    public void setField(int index, int value) {
        fields[index] = value;
    }

    public byte[] getTail() {
        return tail;
    }

    private int headLength() {
        int len = 0;
        for (int width : widths) {
            len += width;
        }
        return len;
    }

    @Override
    public int measure(CharValue cellKey) {
        return headLength() + tail.length;
    }

    @Override
    public int getLength() {
        return headLength() + tail.length;
    }

    /** Fails when size is smaller than the fixed fields or the stream ends early. */
    @Override
    public boolean readAndMatch(CharValue cellKey, RecordReader reader, int size) {
        int rest = size - headLength();
        if (rest < 0) {
            return false;
        }
        for (int i = 0; i < widths.length; i++) {
            switch (widths[i]) {
                case 1:
                    fields[i] = ArchiveCodec.readByte(reader) & 0xFF;
                    break;
                case 2:
                    fields[i] = ArchiveCodec.charOf(reader);
                    break;
                default:
                    fields[i] = ArchiveCodec.readInt(reader);
                    break;
            }
        }
        tail = new byte[rest];
        return rest == 0 || ArchiveCodec.readBytesRange(reader, tail, 0, rest, true);
    }

    @Override
    public boolean matchText(CharValue cellKey, BiffWriter writer) {
        boolean ok = true;
        for (int i = 0; ok && i < widths.length; i++) {
            switch (widths[i]) {
                case 1:
                    ok = ArchiveCodec.writeByte(writer, (byte) fields[i]);
                    break;
                case 2:
                    ok = ArchiveCodec.writeCharPair(writer, (char) fields[i]);
                    break;
                default:
                    ok = ArchiveCodec.matchesAt(writer, fields[i]);
                    break;
            }
        }
        return ok && (tail.length == 0 || ArchiveCodec.writeBytes(writer, tail, 0, tail.length));
    }
}
