package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;

/**
 * Base of the byte readers: a position inside a stream of length bytes. Subclasses supply the
 * bytes; the cursor helpers here only move the position.
 */
public abstract class RecordReader extends BaseValue
{
    public abstract byte readByte();

    public abstract int readBytes(byte[] buffer, int offset, int count);

    public abstract boolean seek(long position);

    public abstract boolean hasMore(BoolHolder has);

    public abstract int length();

    public abstract int position();

    private int markPosition = 0;

    public int getPosition()
    {
        return position();
    }

    public int getLength()
    {
        return length();
    }

    public int remaining()
    {
        return length() - position();
    }

    /** Moves count bytes forward. */
    public void skip(int count)
    {
        seek(position() + count);
    }

    public void skipBytes(int count)
    {
        skip(count);
    }

    /** Moves past a body of count bytes, to the record that follows it. */
    public void limit(int count)
    {
        skip(count);
    }

    public void advance(int count)
    {
        skip(count);
    }

    /** Moves count bytes back. */
    public void rewind(int count)
    {
        seek(position() - count);
    }

    public void mark()
    {
        markPosition = position();
    }

    /** True while bytes are left to read. */
    public boolean find(BoolHolder found)
    {
        return hasMore(found);
    }
}
