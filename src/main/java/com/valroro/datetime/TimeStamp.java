package com.valroro.datetime;

import com.valroro.text.BaseValue;

/** A FILETIME: 100-ns intervals since 1601, stored as two little-endian int32 halves, low first. */
public class TimeStamp extends BaseValue
{
    public int low;
    public int high;

    public boolean read(RecordReader reader)
    {
        if (reader.remaining() < 8) {
            return false;
        }
        low = ArchiveCodec.readInt(reader);
        high = ArchiveCodec.readInt(reader);
        return true;
    }

    public boolean write(BiffWriter writer)
    {
        return ArchiveCodec.writeInt(writer, low) && ArchiveCodec.writeInt(writer, high);
    }
}
