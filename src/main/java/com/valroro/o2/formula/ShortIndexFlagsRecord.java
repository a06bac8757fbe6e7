package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ShortIndexFlagsRecord extends Node
{
    public ShortIndexFlagsRecord()
    {
        this.value = 0;
        this.flagBit14 = false;
        this.flagBit15 = false;
    }
    
    public boolean read(RecordReader reader)
    {
        final char word = ArchiveCodec.charOf(reader);
        // sign-extends the low 14 bits
        this.value = (short)((short)(word >> 0 << 2) / 4);
        this.flagBit14 = ((word & 0x4000) != 0);
        this.flagBit15 = ((word & 0x8000) != 0);
        return true;
    }
    
    public boolean write(final BiffWriter writer)
    {
        char word = (char)((char)((char)((char)(this.value * 4 & 0xffff) >>> 2) << 0) | '\u0000');
        word = (char)(word | 0x4000 * (this.flagBit14 ? 1 : 0));
        word = (char)(word | 0x8000 * (this.flagBit15 ? 1 : 0));
        return ArchiveCodec.writeCharPair(writer, word);
    }
    
    public short value;
    public boolean flagBit14;
    public boolean flagBit15;
}
