/*
 * Holds three bytes that occupy a four-byte slot. read takes three bytes and skips a fourth. write
 * emits the three bytes followed by a zero, so the slot is four bytes wide in both directions.
 * read always reports success.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class ByteTripleRecord extends BaseValue
{
    public boolean read(final ByteArrayReader reader, final ShapeContext ctx) {
        this.byte1 = ArchiveCodec.readByte(reader);
        this.byte2 = ArchiveCodec.readByte(reader);
        this.byte3 = ArchiveCodec.readByte(reader);
        // padding byte
        reader.skip(1);
        return true;
    }
    
    public boolean write(final BufferWriter writer, final ShapeContext ctx) {
        // The trailing zero takes the place of the byte skipped on read, so whatever that byte
        // held is not carried through a read and write cycle.
        return ArchiveCodec.writeByte(writer, this.byte1) && ArchiveCodec.writeByte(writer, this.byte2) && ArchiveCodec.writeByte(writer, this.byte3) && ArchiveCodec.writeByte(writer, (byte)0);
    }
    
    @Override
    public void dispose() {
    }
    
    public ByteTripleRecord()
    {
        this.byte1 = 0;
        this.byte2 = 0;
        this.byte3 = 0;
    }
    
    public byte byte1;
    public byte byte2;
    public byte byte3;
}
