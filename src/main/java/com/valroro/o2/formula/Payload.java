/*
 * Holds a raw byte block whose length the caller supplies: read allocates that many bytes and
 * fills them from the reader, write emits the same range, release drops the array.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class Payload
    extends BaseValue
{
    public byte[] data = null;
    public int length = 0;

    public Payload()
    {
        this.data = null;
        this.length = 0x00;
    }

    public boolean read(final ByteArrayReader bar, int nListSize)
    {
        // A negative size is refused before allocating; zero gives an empty array.
        if( nListSize < 0 )
            return false;
        this.length = nListSize;
        this.data = new byte[this.length];

        ArchiveCodec.readBytesRange(bar, this.data, 0x00, this.length, true);

        return true;
    }

    public boolean write(final BufferWriter buffer)
    {
        // With no data, write succeeds without emitting anything.
        return( data != null ? ArchiveCodec.writeByteRange(buffer, data, 0x00, length) : true );
    }

    @Override
    public void release()
    {
		this.data = null;
    }
}
