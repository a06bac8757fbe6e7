/*
 * A record with no content of its own: size, read and write all defer to the base EscherRecord,
 * and release has nothing to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class EmptyNode extends EscherRecord
{
	public EmptyNode()
	{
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
		return super.writeContent(writer);
	}

	@Override
	public void release()
	{
	}
}
