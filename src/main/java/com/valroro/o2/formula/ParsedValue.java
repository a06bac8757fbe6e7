/*
 * Wraps a single FilterFlagsRecord and passes the size, read and write calls straight to it, so
 * its byte size is that record's size.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class ParsedValue
extends BaseValue
{
    public FilterFlagsRecord filterFlags = null;

    public ParsedValue()
    {
        this.filterFlags = new FilterFlagsRecord();
    }

    public int size()
    {
        int result = 0;

        result += this.filterFlags.getSize();

        return result;
    }

    public boolean read(ByteArrayReader reader, ShapeContext shapeContext)
    {
        boolean result = this.filterFlags.read(reader);
        return result;
    }

    public boolean matches(BufferWriter writer, ShapeContext shapeContext)
    {
        boolean result = this.filterFlags.write(writer);
        return result;
    }

    @Override
    public void dispose()
    {
        // dispose releases the record once and clears the field, so a second dispose does nothing.
        if(null != this.filterFlags)
        {
            this.filterFlags.release();
            this.filterFlags = null;
        }
    }
}
