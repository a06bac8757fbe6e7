/*
 * A record with no content fields whose constructor fixes its header with type code 0xF010 and
 * zero for the other two initHeader arguments; size, read and write all defer to the base class.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

public class PlaceholderNode extends EscherRecord
{
	public PlaceholderNode()
	{
		initHeader((byte) 0, (char) 0, (char) 0xF010);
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
