/*
 * Holds three 32-bit version values for a VbaInfoAtom record, read and written in the same order
 * for 12 bytes in all. The header uses version 2 and instance 0, and vbaVersion defaults to 2
 * while the other two start at 0.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * This is a PptConstants.RecordType.RT_VbaInfoAtom record.
 */
class VbaInfoAtom extends GroupShape
{

    public int majorVersion;
    public int minorVersion;
    public int vbaVersion;

    public VbaInfoAtom()
    {
        super((byte) 2, '\0', (char) PptConstants.RecordType.RT_VbaInfoAtom.getCode());
        majorVersion = 0;
        minorVersion = 0;
        vbaVersion = 2;
    }

    public boolean readAtom(ByteArrayReader reader, IdCounter parentIdMap)
    {
        majorVersion = ArchiveCodec.readInt32(reader);
        minorVersion = ArchiveCodec.readInt32(reader);
        vbaVersion = ArchiveCodec.readInt32(reader);
        // Returns true whatever ArchiveCodec read, so a short buffer is not reported here.
        return true;
    }

    public boolean writeAtom(BufferWriter writer, IdCounter parentIdMap)
    {
        boolean success = true;
        // Once a write fails, the && chain skips the remaining writes.
        success = success && ArchiveCodec.writeInt32(writer, majorVersion);
        success = success && ArchiveCodec.writeInt32(writer, minorVersion);
        success = success && ArchiveCodec.writeInt32(writer, vbaVersion);
        return success;
    }

    public void dispose()
    {
    }
}
