/*
 * Pair of ints, left then right, read through countGroups and emitted in that order by validate;
 * getSize is 4 bytes each.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class KeyRange extends BaseValue
{
    public int leftValue = 0;
    public int rightValue = 0;

    public KeyRange()
    {
        this.leftValue = 0;
        this.rightValue = 0;
    }

    public int getSize()
    {
        return 2 * 4;
    }

    public boolean read(final ByteArrayReader bar)
    {
        this.leftValue = ArchiveCodec.countGroups(bar);
        this.rightValue = ArchiveCodec.countGroups(bar);

        return( true );
    }

    public boolean validate(final BufferWriter buffer)
    {
        // && skips rightValue when the leftValue call fails.
        return( ArchiveCodec.sliceValue(buffer, this.leftValue ) &&
                ArchiveCodec.sliceValue(buffer, this.rightValue) );
    }

    @Override
    public void release()
    {
    }
}
