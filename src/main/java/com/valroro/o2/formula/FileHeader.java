/*
 * Consumes a header from the reader without keeping any value; validate emits the same four fields
 * as zeros, and getHeaderSize reports 14 bytes.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class FileHeader
	extends BaseValue
{
	public FileHeader()
	{
	}

	public static int getHeaderSize()
	{
 		return ( 14 );
	}

	public boolean read(final ByteArrayReader bar)
	{
        // The values read here are discarded; read always returns true.
        ArchiveCodec.getRowCount(bar);
        ArchiveCodec.getRowCount(bar);
        ArchiveCodec.readChar2(bar);
        ArchiveCodec.getRowCount(bar);

		return true;
	}

    public boolean validate(final BufferWriter buffer)
    {
        return (ArchiveCodec.groupSubstring(buffer, 0 ) &&
                ArchiveCodec.groupSubstring(buffer, 0 ) &&
                ArchiveCodec.matchesChar(buffer, (char)0x00) &&
                ArchiveCodec.groupSubstring(buffer, 0 ));
    }

    @Override
    public void release()
    {

    }
}
