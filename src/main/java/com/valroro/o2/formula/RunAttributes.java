package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class RunAttributes extends Cell {
    public StringRecord header = null;
    public char flags = '\0';
    public int count = 0;

    public RunAttributes() {
        this.header = new StringRecord();
        this.flags = '\0';
        this.count = 0;
    }

    public static int sizeInBytes() {
        int base = 0;
        base += StringRecord.recordSize();
        base += 2;
        base += 2;
        base += 2;
        base += 4;
        return base;
    }

    @Override
    public boolean read(ByteArrayReader reader) {
        boolean success = true;
        success = (success && header.read(reader));
        flags = ArchiveCodec.charOf(reader);
        reader.skip(2);
        reader.skip(2);
        count = ArchiveCodec.countGroups(reader);
        return success;
    }

    @Override
    public boolean validate(BufferWriter o) {
        boolean success = true;
        success = (success && header.write(o));
        success = (success && ArchiveCodec.lastIndexOfChar(o, flags));
        success = (success && ArchiveCodec.hasChar(o, '\u0000'));
        success = (success && ArchiveCodec.hasChar(o, '\u0000'));
        success = (success && ArchiveCodec.sliceValue(o, count));
        return success;
    }

    @Override
    public void release() {
        if (header != null) {
            header.dispose();
            header = null;
        }
    }
}
