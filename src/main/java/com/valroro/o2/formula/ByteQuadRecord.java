/*
 * Holds four raw bytes that are read and written in the fixed order byte1 to byte4. The record has
 * a constant size of four. read always reports success. write stops at the first byte write that
 * fails and then returns false.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class ByteQuadRecord extends BaseValue
{
    public ByteQuadRecord()
    {
        this.byte1 = 0;
        this.byte2 = 0;
        this.byte3 = 0;
        this.byte4 = 0;
    }
    
    public int getSize()
    {
        // The size matches exactly the four single-byte fields that read and write handle.
        return 4;
    }
    
    public boolean read(final ByteArrayReader reader, final ShapeContext ctx) {
        this.byte1 = ArchiveCodec.readByte(reader);
        this.byte2 = ArchiveCodec.readByte(reader);
        this.byte3 = ArchiveCodec.readByte(reader);
        this.byte4 = ArchiveCodec.readByte(reader);
        return true;
    }
    
    public boolean write(final BufferWriter writer, final ShapeContext ctx) {
        return ArchiveCodec.writeByte(writer, this.byte1) && ArchiveCodec.writeByte(writer, this.byte2) && ArchiveCodec.writeByte(writer, this.byte3) && ArchiveCodec.writeByte(writer, this.byte4);
    }
    
    @Override
    public void dispose() {
    }
    
    public byte byte1;
    public byte byte2;
    public byte byte3;
    public byte byte4;
}
