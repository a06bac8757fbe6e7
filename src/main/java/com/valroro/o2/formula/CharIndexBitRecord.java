/*
 * Packs a 14-bit value and one flag into a single 16-bit word: bits 0 to 13 hold the value and bit
 * 14 holds the flag. Bit 15 is dropped on read and written as zero.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class CharIndexBitRecord extends Node
{
    public CharIndexBitRecord()
    {
        this.value = '\0';
        this.flagBit14 = false;
    }
    
    public boolean read(RecordReader reader)
    {
        final char word = ArchiveCodec.charOf(reader);
        this.value = (char)(word & 0x3FFF);
        this.flagBit14 = ((word & 0x4000) != 0);
        return true;
    }
    
    public boolean write(final BiffWriter writer)
    {
        char word = this.value;
        // value is OR-ed in without a mask, so it must stay at or below 0x3FFF. Otherwise its high
        // bits land on bit 14 or 15 whatever flagBit14 says.
        word = (char)(word | 0x4000 * (this.flagBit14 ? 1 : 0));
        return ArchiveCodec.writeCharPair(writer, word);
    }
    
    public char value;
    public boolean flagBit14;
}
