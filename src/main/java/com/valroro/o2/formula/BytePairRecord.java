/*
 * A two-byte cell: read takes two bytes in order, validate hands each byte to
 * ArchiveCodec.charValueAt in the same order, and getByteSize reports that fixed size of 2.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class BytePairRecord extends Cell {
    public static int getByteSize() {
        return 2;
    }

    public BytePairRecord() {
        firstByte = 0;
        secondByte = 0;
    }

    @Override
    public boolean read(ByteArrayReader br) {
        firstByte = ArchiveCodec.readByte(br);
        secondByte = ArchiveCodec.readByte(br);
        // Reports success whatever the reader returned.
        return true;
    }

    @Override
    public boolean validate(BufferWriter bw) {
        // The && stops at the first byte if its call fails, so the second byte is not handled.
        return (ArchiveCodec.charValueAt(bw, firstByte) && ArchiveCodec.charValueAt(bw, secondByte));
    }

    public BytePairRecord(byte first, byte second) {
        firstByte = first;
        secondByte = second;
    }

    public byte firstByte = 0;
    public byte secondByte = 0;

    @Override
    public void release() {

    }
}
