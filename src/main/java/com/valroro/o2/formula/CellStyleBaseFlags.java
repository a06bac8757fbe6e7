/*
 * Unpacks one 16-bit word read from an archive buffer into boolean fields, one per bit, and packs
 * them back. It is the base of a chain whose subclasses call these methods first and then handle
 * their own words, so this word always comes first in the stream.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class CellStyleBaseFlags extends BaseValue
{
    /**
     * Bit 9 has no field: loadFlags drops it and saveFlags always writes it as 0.
     */
    public boolean charBit0, charBit1, charBit2, charBit3, charBit4, charBit5, charBit6, charBit7, charBit8, charBit10, charBit11, charBit12, charBit13,
        charBit14, charBit15;

    public CellStyleBaseFlags()
    {
        charBit0 = charBit1 = charBit2 = charBit3 = charBit4 = charBit5 = charBit6 = charBit7 = charBit8 = charBit10 = charBit11 = charBit12 =
                charBit13 = charBit14 = charBit15 = false;
    }

    /**
     * Always returns true, whatever the read did.
     */
    public boolean loadFlags(ByteArrayReader buffer)
    {
        char flags = ArchiveCodec.readChar2(buffer);
        charBit0 = ((flags & (1 << 0)) != 0);
        charBit1 = ((flags & (1 << 1)) != 0);
        charBit2 = ((flags & (1 << 2)) != 0);
        charBit3 = ((flags & (1 << 3)) != 0);
        charBit4 = ((flags & (1 << 4)) != 0);
        charBit5 = ((flags & (1 << 5)) != 0);
        charBit6 = ((flags & (1 << 6)) != 0);
        charBit7 = ((flags & (1 << 7)) != 0);
        charBit8 = ((flags & (1 << 8)) != 0);
        charBit10 = ((flags & (1 << 10)) != 0);
        charBit11 = ((flags & (1 << 11)) != 0);
        charBit12 = ((flags & (1 << 12)) != 0);
        charBit13 = ((flags & (1 << 13)) != 0);
        charBit14 = ((flags & (1 << 14)) != 0);
        charBit15 = ((flags & (1 << 15)) != 0);
        return true;
    }

    public boolean saveFlags(BufferWriter buffer)
    {
        // This is the inverse of loadFlags: charBitN sets bit N, so a word that is read and
        // written back keeps every bit except 9.
        char flags =
            (char) ((charBit0 ? (1 << 0) : 0) | (charBit1 ? (1 << 1) : 0) | (charBit2 ? (1 << 2) : 0) | (charBit3 ? (1 << 3) : 0) |
                (charBit4 ? (1 << 4) : 0) | (charBit5 ? (1 << 5) : 0) | (charBit6 ? (1 << 6) : 0) | (charBit7 ? (1 << 7) : 0) |
                (charBit8 ? (1 << 8) : 0) | (charBit10 ? (1 << 10) : 0) | (charBit11 ? (1 << 11) : 0) | (charBit12 ? (1 << 12) : 0) |
                (charBit13 ? (1 << 13) : 0) | (charBit14 ? (1 << 14) : 0) | (charBit15 ? (1 << 15) : 0));
        return ArchiveCodec.writeChar(buffer, flags);
    }

    /**
     * Does nothing; all bits keep their current values.
     */
    public void reset()
    {
    }
}
