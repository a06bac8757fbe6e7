/*
 * Holds ten one-byte character formatting values and moves them to and from a byte stream.
 * readFrom and write handle the fields in the same fixed order, one byte each, so a written record
 * reads back field for field.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.BufferWriter;
import com.valroro.text.BaseValue;

class CharFormatFlags extends BaseValue
{

    public byte kind = 0;
    public byte weight = 0;
    public byte italic = 0;
    public byte underline = 0;
    public byte strike = 0;
    public byte caps = 0;
    public byte smallCaps = 0;
    public byte hidden = 0;
    public byte outline = 0;
    public byte shadow = 0;

    /**
     * A new instance has kind 2 and every other field 0.
     */
    public CharFormatFlags()
    {
        kind = (byte)0x2;
        weight = (byte)0;
        italic = (byte)0;
        underline = (byte)0;
        strike = (byte)0;
        caps = (byte)0;
        smallCaps = (byte)0;
        hidden = (byte)0;
        outline = (byte)0;
        shadow = (byte)0;
    }
    
    public boolean readFrom(ByteArrayReader n)
    {
        kind = ArchiveCodec.readByte(n);
        weight = ArchiveCodec.readByte(n);
        italic = ArchiveCodec.readByte(n);
        underline = ArchiveCodec.readByte(n);
        strike = ArchiveCodec.readByte(n);
        caps = ArchiveCodec.readByte(n);
        smallCaps = ArchiveCodec.readByte(n);
        hidden = ArchiveCodec.readByte(n);
        outline = ArchiveCodec.readByte(n);
        shadow = ArchiveCodec.readByte(n);
        // Returns true whatever the ten reads produced.
        return true;
    }

    public boolean write(BufferWriter o)
    {
        // The chain stops at the first write that returns false, so later fields are not written
        // and the result is false. The field order must stay the same as in readFrom.
        return ArchiveCodec.writeByte(o, kind)
            && ArchiveCodec.writeByte(o, weight)
            && ArchiveCodec.writeByte(o, italic)
            && ArchiveCodec.writeByte(o, underline)
            && ArchiveCodec.writeByte(o, strike)
            && ArchiveCodec.writeByte(o, caps)
            && ArchiveCodec.writeByte(o, smallCaps)
            && ArchiveCodec.writeByte(o, hidden)
            && ArchiveCodec.writeByte(o, outline)
            && ArchiveCodec.writeByte(o, shadow);
    }
}
