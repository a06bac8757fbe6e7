package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class PackedHeader extends BaseValue {
    public boolean bit0;
    public boolean bit1;
    public byte bits2to3;
    public boolean bit4;
    public char code;
    public int firstValue;
    public int secondValue;

    public PackedHeader() {
        super();
        this.bit0 = false;
        this.bit1 = false;
        this.bits2to3 = 0;
        this.bit4 = false;
        this.code = 0;
        this.firstValue = 0;
        this.secondValue = 0;
        this.bit0 = false;
        this.bit1 = false;
        this.bits2to3 = 0;
        this.bit4 = false;
        this.code = 0;
        this.firstValue = 0;
        this.secondValue = 0;
    }

    public boolean read(final ByteArrayReader buffer) {
        final char flags = ArchiveCodec.readChar2(buffer);
        this.bit0 = ((flags & '\u0001') != 0x0);
        this.bit1 = ((flags & '\u0002') != 0x0);
        this.bits2to3 = (byte)((flags & '\u000c') >>> 2);
        this.bit4 = ((flags & '\u0010') != 0x0);
        this.code = ArchiveCodec.readChar2(buffer);
        this.firstValue = ArchiveCodec.readInt(buffer);
        this.secondValue = ArchiveCodec.readInt(buffer);
        return true;
    }

    public boolean write(final BufferWriter buffer) {
        return ArchiveCodec.matchesChar(buffer, (char)((this.bit0 ? 1 : 0) | (this.bit1 ? 2 : 0) | ((this.bits2to3 & 0x3) << 2) | (this.bit4 ? 16 : 0))) && ArchiveCodec.matchesChar(buffer, this.code) && ArchiveCodec.matchesInt(buffer, this.firstValue) && ArchiveCodec.matchesInt(buffer, this.secondValue);
    }

    @Override
    public void dispose() {
    }
}
