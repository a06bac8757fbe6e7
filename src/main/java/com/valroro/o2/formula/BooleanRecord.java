/*
 * Extends the base atom handling with one trailing 4-byte field. Reading skips those 4 bytes and
 * writing appends an int 0, each only when the base read or write returned true.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.ArchiveCodec;

class BooleanRecord extends DiffDocumentHolder
{
    @Override
    public boolean readAtomChecked(ByteArrayReader input, IdCounter ids)
    {
        boolean result = super.readAtomChecked(input, ids);
        if (result)
        {
            input.skip(4);
        }
        return result;
    }

    @Override
    public boolean writeAtomOptional(BufferWriter result, IdCounter ids)
    {
        boolean answer = super.writeAtomOptional(result, ids);
        if (answer)
        {
            // The 4-byte value is always written as 0, and the read side skips it.
            answer = answer && ArchiveCodec.writeInt(result, 0);
        }
        return answer;
    }

    public BooleanRecord()
    {
    }

    @Override
    public void dispose()
    {
    }
}
