package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * Continuation through CONTINUEFRT12 (0x875) records: each starts with a 12-byte future record
 * header (its own record type, 0 flags, 8 reserved zero bytes) ahead of the data.
 */
class DateHandler extends RecordContinuation
{
    @Override
    public boolean isReadable(char recordType, Node node, BiffWriter writer)
    {
        boolean success = ArchiveCodec.writeCharToStream(writer, node.getKey());
        for (int i = 0; success && i < 5; i++)
            success = ArchiveCodec.writeCharToStream(writer, '\0');
        return success;
    }

    @Override
    public boolean isValid(RecordReader reader)
    {
        reader.skip(getContinueLength());
        return true;
    }

    @Override
    public int getContinueLength()
    {
        return 12;
    }
}
