/*
 * Wraps an IntValueRecord payload and forwards its size and writes to it. The payload starts as
 * null and readFrom never creates one, so it must be assigned from outside before size or writeTo
 * is used.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class SizedRecordWrapper extends BaseValue
{

    public IntValueRecord payload;

    public SizedRecordWrapper()
    {
        payload = null;
    }

    public int size()
    {
        // Throws if payload has not been assigned, since it starts as null.
        return payload.getSize();
    }

    // no payload is created here, so reading always fails
    public boolean readFrom(ByteArrayReader reader, ShapeContext buffer)
    {
        return false;
    }

    public boolean writeTo(BufferWriter writer, ShapeContext buffer)
    {
        return payload.write(writer, buffer);
    }

    public boolean canRead(ByteArrayReader reader, ShapeContext context)
    {
        // Because readFrom returns false, the && stops here and payload.read is not reached.
        boolean success = readFrom(reader, context);
        return success && payload.read(reader, context);
    }

    public void dispose()
    {
        if (payload != null)
        {
            payload.release();
            payload = null;
        }
    }
}
