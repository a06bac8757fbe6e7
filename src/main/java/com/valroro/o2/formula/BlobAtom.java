/*
 * Holds a raw byte block whose length the caller supplies: read fills a fresh array with exactly
 * that many bytes, write emits them back, and dispose drops the array.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class BlobAtom extends BaseValue
{

	public byte[] data = null;
	public int length = 0;
	
	public BlobAtom()
	{
		this.data = null;
		this.length = 0;
	}

	public boolean read(ByteArrayReader rIn, int length)
	{
		// A negative length fails at once, and data and length keep their previous values.
		if (length < 0)
		{
			return false;
		}
		this.length = length;
		this.data = new byte[ this.length ];
		ArchiveCodec.readBytesRange(rIn, this.data, 0, this.length, true);
		return true;
	}

	public boolean write(BufferWriter rOut)
	{
		// With no data nothing is written and the call still reports success.
		return (this.data != null) ? ArchiveCodec.writeFully(rOut, this.data, 0, this.length) : true;
	}

	@Override
	public void dispose()
	{
		this.data = null;
	}
	
}
