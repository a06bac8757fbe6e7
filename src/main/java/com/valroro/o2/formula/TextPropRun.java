/*
 * One fixed-size entry made of an int length and a char marker, read and written in that order.
 * size always returns 6 (4 + 2), and containers add this up for their lengths.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class TextPropRun extends BaseValue
{
    public int length = 0;
    public char marker = 0;

    public TextPropRun ()
    {
        this.length = 0;
        this.marker = (char)0;
    }

    public int size ()
    {
        int size = 0;
        size += 4;
        size += 2;
        return size;
    }

    public boolean readFrom (ByteArrayReader reader, ShapeContext context)
    {
        this.length = ArchiveCodec.readInt (reader);
        this.marker = ArchiveCodec.readChar (reader);
        // Returns true unconditionally, so a caller's position check is what notices a read that
        // made no progress.
        return true;
    }

    public boolean writeTo (BufferWriter writer, ShapeContext context)
    {
		boolean result = true;
        // Once the int write fails, the char is not written.
        result = result && ArchiveCodec.writeInt (writer, length);
        result = result && ArchiveCodec.writeChar (writer, marker);
        return result;
    }

    @Override
    public void dispose ()
    {
    }
}
