/*
 * A record with type code 0xF00D and no content fields; size and read defer to the base class, but
 * writeContent emits nothing, not even the base content, and reports success.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SpacerNode extends EscherRecord
{
	public SpacerNode()
	{
		initHeader((byte) 0x0F, (char) 0, (char) 0xF00D);
	}

	@Override
	public int getContentSize()
	{
		return super.getContentSize();
	}

	@Override
	public boolean readContent(ByteArrayReader reader)
	{
		return super.readContent(reader);
	}

	@Override
	public boolean writeContent(BufferWriter writer)
	{
		// Nothing is written for this record
		return true;
	}

	@Override
	public void release()
	{
	}
}
