package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class CharByteRecord extends Node {
    public char value = '\u0000';

    public CharByteRecord() {
        value = '\u0000';
    }

    public boolean readValue(RecordReader reader) {
        value = (char)(ArchiveCodec.readRecordByte(reader) & 0x000000FF);
        return true;
    }

    public boolean writeValue(BiffWriter writer) {
        return ArchiveCodec.writeRecordByte(writer, (byte)(value & 0x00FF));
    }
}
