package com.valroro.datetime;

import com.valroro.text.BaseValue;

/**
 * Base of the byte writers. Writes return false on failure so callers can chain them with
 * ok = ok && ...; seek moves the write position back to patch bytes already written.
 */
public abstract class BiffWriter extends BaseValue
{
    public abstract int writeBytes(byte[] data, int index, int length);

    public abstract boolean supportsSeek();

    public abstract boolean writeByte(byte value);

    public abstract boolean seek(int position);

    public abstract int position();

    public int getPosition()
    {
        return position();
    }

    public int getOffset()
    {
        return position();
    }

    public boolean setPosition(int position)
    {
        return seek(position);
    }

    public boolean checkPosition(int position)
    {
        return seek(position);
    }

    /** Moves to position (a field of a record already written, rewritten in place); false when the seek fails. */
    public boolean hasRoom(int position)
    {
        return seek(position);
    }

    /** Writes count zero bytes. */
    public boolean writePadding(int count)
    {
        boolean ok = true;
        while (ok && count-- > 0) {
            ok = writeByte((byte) 0);
        }
        return ok;
    }

    /** Pads with zeros until the distance from base is a multiple of alignment. */
    public boolean alignTo(int base, int alignment)
    {
        int rest = (position() - base) % alignment;
        return rest == 0 || writePadding(alignment - rest);
    }

    public void reserve(int base, int alignment)
    {
        alignTo(base, alignment);
    }
}
