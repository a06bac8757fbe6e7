package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

/**
 * The differential format of a conditional formatting rule, in its sized form: a 4-byte size, then
 * that many bytes of format data (kept as read and written back unchanged), or 2 reserved bytes
 * when the size is 0. getByteSize, read and write follow the same layout.
 */
class FormulaHolder extends BaseValue {
    protected byte[] data = new byte[0];

    public FormulaHolder() {
    }

    public byte[] getData() {
        return data;
    }

    public int getByteSize(CharValue context) {
        return 4 + (data.length == 0 ? 2 : data.length);
    }

    /** Fails on a negative size or when the stream ends early. */
    public boolean read(CharValue context, RecordReader source) {
        int size = ArchiveCodec.readInt(source);
        if (size < 0) {
            return false;
        }
        data = new byte[size];
        if (size == 0) {
            ArchiveCodec.charOf(source);
            return true;
        }
        return ArchiveCodec.readBytesRange(source, data, 0, size, true);
    }

    public boolean write(CharValue context, BiffWriter target) {
        boolean ok = ArchiveCodec.matchesAt(target, data.length);
        if (data.length == 0) {
            return ok && ArchiveCodec.writeCharPair(target, (char) 0);
        }
        return ok && ArchiveCodec.writeBytes(target, data, 0, data.length);
    }
}
