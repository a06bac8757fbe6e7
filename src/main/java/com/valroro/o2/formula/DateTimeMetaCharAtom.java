/*
 * Reads and writes a fixed 8-byte atom body: a 32-bit date-time value, one meta character byte and
 * three padding bytes. readAtom skips the padding and writeAtom writes it as zeros.
 * getRecordVersion adds these 8 bytes to the base value.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class DateTimeMetaCharAtom
extends GroupShape
{
    public int dateTimeValue = 0;
    public byte metaChar = 0;

    public DateTimeMetaCharAtom()
    {
        super((byte)0, (char) 0, (char)PptConstants.RecordType.RT_DateTimeMetaCharAtom.getCode());

        dateTimeValue = 0;
        metaChar = 0;
    }

    @Override
    public int getRecordVersion()
    {
        int result = super.getRecordVersion();

        result += 4; // val
        result += 1; // metaChar
        result += 3; // unused

        return result;
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter idCounter)
    {
        this.dateTimeValue = ArchiveCodec.readInt(reader);
        this.metaChar = ArchiveCodec.readByte(reader);
        // The three padding bytes must still be consumed so that the reader ends at the end of the
        // atom.
        ArchiveCodec.readByte(reader);   // unused
        ArchiveCodec.readByte(reader);   // unused
        ArchiveCodec.readByte(reader);   // unused

        return true;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter idCounter)
    {
        boolean result = ArchiveCodec.sliceValue(writer, this.dateTimeValue);
        // Each write runs only after the previous one succeeded, so a failure stops further output
        // and returns false.
        if(result) result = ArchiveCodec.writeByte(writer, this.metaChar);
        if(result) result = ArchiveCodec.writeByte(writer, (byte) 0);   // unused
        if(result) result = ArchiveCodec.writeByte(writer, (byte) 0);   // unused
        if(result) result = ArchiveCodec.writeByte(writer, (byte) 0);   // unused

        return result;
    }

    @Override
    public void dispose()
    {
    }
}
