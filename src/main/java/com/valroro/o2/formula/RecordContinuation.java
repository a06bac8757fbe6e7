/*
 * Default hooks that accept every record and reader and report a continue length of zero;
 * writeContinue copies whatever bytes lie beyond that length into a builder.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuilder;
import com.valroro.text.BytesValue;

class RecordContinuation extends BaseValue
{
    public RecordContinuation()
    {
    }

    public void writeContinue(RecordReader reader, int i, ByteBuilder builder)
    {
        // With i of 20 and the default length of 0, all 20 bytes are read and appended; a
        // difference of zero or less reads nothing.
        int remaining = i - getContinueLength();
        if (remaining > 0)
        {
            BytesValue bytes = ArchiveCodec.readBytes(reader, remaining, true);
            builder.appendData(bytes);
            if(bytes != null)
            	bytes.dispose();
        }
    }

    public boolean isReadable(char recordType, Node node, BiffWriter writer)
    {
        return true;
    }

    public boolean isValid(RecordReader reader)
    {
        return true;
    }

    public int getContinueLength()
    {
        return 0;
    }
}
