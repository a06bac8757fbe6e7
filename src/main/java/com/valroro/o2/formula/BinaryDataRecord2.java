/*
 * Holds an opaque byte payload whose length comes from the inherited shapeProps.length. It reads
 * the payload in growing chunks, writes it back unchanged, and decodes it on request as Unicode or
 * ASCII text. readAtom sets data and dataLength together. getSize, writeAtom and both decode
 * methods rely on dataLength for how many bytes of data count.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.MutableString;
import com.valroro.text.StringEncoding;
import java.util.Arrays;

class BinaryDataRecord2 extends GroupShape {
    /**
     * Caps the first allocation in readData; a larger payload grows by doubling as bytes arrive.
     */
    private static final int READ_CHUNK_SIZE = 0x10000;

    public byte[] data = null;
    public int dataLength = 0;

    public BinaryDataRecord2(byte b, char c, char c2) {
        super(b, c, c2);
        this.data = null;
        this.dataLength = 0;
    }

    @Override
    public int getSize() {
        return super.getSize() + this.dataLength;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {
        boolean z = true;
        // The byte count comes from shapeProps.size; a length of zero or less reads nothing and
        // leaves data null.
        this.dataLength = this.shapeProps.length;
        if (this.dataLength > 0) {
            this.data = readData(reader, this.dataLength);
            // After a failed read, dataLength drops back to 0, so getSize and writeAtom behave as
            // if there were no payload.
            if (this.data == null) {
                this.dataLength = 0;
                z = false;
            }
        }
        return z;
    }

    /**
     * Allocation follows the bytes actually read. For a length of 0x25000, the buffer starts at
     * 0x10000, doubles to 0x20000 and is then capped at 0x25000, taking reads of 0x10000, 0x10000
     * and 0x5000 bytes. The long multiply keeps the doubling from overflowing int, and any failed
     * range read returns null.
     */
    private static byte[] readData(ByteArrayReader reader, int length) {
        byte[] buffer = new byte[Math.min(length, READ_CHUNK_SIZE)];
        int offset = 0;
        while (offset < length) {
            if (offset == buffer.length) {
                buffer = Arrays.copyOf(buffer, (int) Math.min((long) length, (long) buffer.length * 2));
            }
            int count = buffer.length - offset;
            if (!ArchiveCodec.readBytesRange(reader, buffer, offset, count, true)) {
                return null;
            }
            offset += count;
        }
        return buffer;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
        // An empty payload writes nothing and reports success.
        return this.dataLength <= 0 || ArchiveCodec.writeFully(writer, this.data, 0, this.dataLength);
    }

    public MutableString getUnicodeString() {
        return ArchiveCodec.decodeBytes(this.data, 0, this.dataLength, StringEncoding.NSUnicodeStringEncoding);
    }

    public MutableString getAsciiString() {
        return ArchiveCodec.decodeBytes(this.data, 0, this.dataLength, StringEncoding.NSASCIIStringEncoding);
    }

    @Override
    public void dispose() {
        this.data = null;
    }
}
