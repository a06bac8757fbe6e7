/*
 * Holds a user edit record with a fixed 28-byte layout: a 32-bit slide id, a 16-bit version, two
 * single bytes, four 32-bit values, a 16-bit view type and 16 bits of padding. A trailing 32-bit
 * offset is read only when the record is longer than that, and hasExtra remembers it so writeAtom
 * writes the same length back.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * This is a "RT_UserEditAtom" PptConstants.RecordType.RT_UserEditAtom.
 */
class UserEditAtom extends GroupShape
{

    /**
     * Fields follow the on-disk order used by both readAtom and writeAtom.
     */
    public int slideId;
    public char version;
    public byte flagA;
    public byte flagB;
    public int x;
    public int y;
    public int width;
    public int height;
    public PptConstants.ViewType type;
    public int offset;
    public boolean hasExtra;

    public UserEditAtom()
    {
        super((byte) 0, '\0', (char) PptConstants.RecordType.RT_UserEditAtom.getCode());
        slideId = 0;
        version = 0;
        flagA = 0;
        flagB = 0;
        x = 0;
        y = 0;
        width = 0;
        height = 0;
        // Default view type used until a read replaces it.
        type = PptConstants.ViewType.V_Slide;
        offset = 0;
        hasExtra = false;
    }

    public boolean readAtom(ByteArrayReader reader, IdCounter parentIdMap)
    {
        // Position at the start of the record, used to measure how many bytes the fixed part
        // consumed.
        int initReadLen = reader.getPosition();

        slideId = ArchiveCodec.readInt32(reader);
        version = (char) ArchiveCodec.readUInt16(reader);
        flagA = ArchiveCodec.readByte(reader);
        flagB = ArchiveCodec.readByte(reader);
        x = ArchiveCodec.readInt32(reader);
        y = ArchiveCodec.readInt32(reader);
        width = ArchiveCodec.readInt32(reader);
        height = ArchiveCodec.readInt32(reader);
        // The stored 16-bit code is mapped to a ViewType through fromCode.
        type = PptConstants.ViewType.fromCode(ArchiveCodec.readUInt16(reader));
        ArchiveCodec.readUInt16(reader); // padding

        // the trailing value is only present when the record is long enough
        int partialRead = reader.getPosition() - initReadLen;
        // Example: with shapeProps.length 32 the fixed part reads 28 bytes, 28 < 32, so the offset
        // is read; with length 28 it is skipped and hasExtra stays false.
        if (partialRead < shapeProps.length)
        {
            offset = ArchiveCodec.readInt32(reader);
            hasExtra = true;
        }
        return true;
    }

    public boolean writeAtom(BufferWriter writer, IdCounter parentIdMap)
    {
        boolean success = true;
        success = success && ArchiveCodec.writeInt32(writer, slideId);
        success = success && ArchiveCodec.writeUInt16(writer, version);
        success = success && ArchiveCodec.writeByte(writer, flagA);
        success = success && ArchiveCodec.writeByte(writer, flagB);
        success = success && ArchiveCodec.writeInt32(writer, x);
        success = success && ArchiveCodec.writeInt32(writer, y);
        success = success && ArchiveCodec.writeInt32(writer, width);
        success = success && ArchiveCodec.writeInt32(writer, height);
        success = success && ArchiveCodec.writeUInt16(writer, (char) type.getCode());
        success = success && ArchiveCodec.writeUInt16(writer, '\0'); // padding

        // Writing the offset only when it was read keeps the output the same length as the input.
        if (hasExtra)
        {
            success = success && ArchiveCodec.writeInt32(writer, offset);
        }

        return success;
    }

    public void dispose()
    {
    }
}
