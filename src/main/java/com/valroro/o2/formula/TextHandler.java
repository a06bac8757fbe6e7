package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * Continuation through CONTINUEFRT (0x812) records: each starts with a 4-byte future record
 * header (its own record type, then 0 flags) ahead of the data.
 */
class TextHandler extends RecordContinuation
{
    @Override
    public boolean isReadable(char recordType, Node node, BiffWriter writer)
    {
        return ArchiveCodec.writeCharToStream(writer, node.getKey())
                && ArchiveCodec.writeCharToStream(writer, '\0');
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
        return 4;
    }
}
