/*
 * Entry made of two char fields followed by an AsciiText, read from and written to a stream in
 * that order; size reports the content's byte size plus 6.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class RoutingSlipEntry extends BaseValue
{
    public char startIndex = 0;
    public char endIndex = 0;
    public AsciiText content = null;

    public int size() 
    {
        // For content of 10 bytes the size is 16; the constructor creates content, and dispose
        // sets it to null.
        return content.getByteSize() + 6;
    }

    @Override
    public void dispose()
    {
        if(content != null)
        {
            content.release();
            content = null;
        }
    } 

    public boolean read(
        ByteArrayReader src,
        ShapeContext ctx
        ) 
    {
        startIndex = 
            ArchiveCodec.readChar2(src);
        endIndex = 
            ArchiveCodec.readChar2(src);

        // readFrom is given endIndex + 1, so an endIndex of 9 passes 10.
        boolean ok  = 
            content.readFrom(
                src, (char)(endIndex + 1));

        return ok;
    }

    public boolean matches(
        BufferWriter dst,
        ShapeContext ctx
        ) 
    {
        boolean ok = ArchiveCodec.sliceValue(
            dst, startIndex);
        ok = ok && ArchiveCodec.sliceValue(
            dst, endIndex);

        ok = ok &&
            content.writeText(
                dst);

        return ok;
    }

    public RoutingSlipEntry()
    {
        startIndex = 0;
        endIndex = 0;
        content = new AsciiText();
    }
}
