/*
 * A single int in an eight-byte field. readValue reads the int and skips four bytes, and
 * checkValue writes the int and then a zero int, so the last four bytes are never kept.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class IntRecord2 extends BaseValue {
    public IntRecord2() {
        value = 0;
    }

    public boolean readValue(ByteArrayReader reader) {
        value = ArchiveCodec.readInt(reader);
        // The skip leaves the reader at the end of the eight-byte field.
        reader.skip(4);
        return true;
    }

    public boolean checkValue(BufferWriter writer) {
        return (ArchiveCodec.writeInt(writer, value) && ArchiveCodec.writeInt(writer, 0));
    }

    public int value = 0;

    @Override
    public void release() {

    }
}
