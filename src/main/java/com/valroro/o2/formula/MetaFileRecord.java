/*
 * Reads and writes a record body made of three shorts followed by a raw byte block. The block's
 * size comes from shapeProps, and getRecordVersion reports the whole body size.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class MetaFileRecord extends GroupShape {
    public short windowX = 0;
    public short windowY = 0;
    public short flags = 0;
    public byte[] data = null;

    public int dataLength = 0;

    public MetaFileRecord() {
        super(
            (byte) 0,
            (char) 0,
            (char) PptConstants.RecordType.RT_MetaFile.getCode()
        );
        windowX = 0;
        windowY = 0;
        flags = 0;
        data = null;
        dataLength = 0;
    }

    /**
     * Adds 6 bytes for the three shorts, plus the data length, to the base value.
     */
    @Override
    public int getRecordVersion() {
        return super.getRecordVersion() + 2 + 2 + 2 + this.dataLength;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter turn) {
        windowX = ArchiveCodec.shortOf(reader);
        windowY = ArchiveCodec.shortOf(reader);
        flags = ArchiveCodec.shortOf(reader);
        // The three shorts take 6 bytes, so the rest is data: a shapeProps.length of 20 gives 14
        // data bytes. A length under 6 fails before any buffer is allocated.
        int length = this.shapeProps.length - 6;
        if (length < 0) {
            return false;
        }
        dataLength = length;
        this.data = new byte[dataLength];
        return ArchiveCodec.readBytesRange(reader, this.data, 0, dataLength, true);
    }

    /**
     * Writes in the same order readAtom reads, stopping at the first failed write.
     */
    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter turn) {
        return (ArchiveCodec.writeShort(writer, windowX) &&
            ArchiveCodec.writeShort(writer, windowY) &&
            ArchiveCodec.writeShort(writer, flags) &&
            ArchiveCodec.writeFully(writer,
                this.data, 0, dataLength
            )
        );
    }

    @Override
    public void release() {
        this.data = null;
    }
}
