/*
 * Holds the PathPoint values that fill this record's content: readContent reads points until the
 * declared length is used up, writeContent writes them in list order, and getContentSize
 * multiplies the item count by the fixed point size.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class ItemListNode extends EscherRecord
{
	public NodeList items = null;

	public ItemListNode()
	{
		items = ArchiveCodec.getDefaultState();
	}

	@Override
	public int getContentSize()
	{
		int result = super.getContentSize();
		// The size is the item count times the fixed PathPoint size; at 4 bytes per point, three
		// points would add 12 bytes.
		result += ArchiveCodec.countItems2((ArrayValue) items) * PathPoint.size();
		return result;
	}

	@Override
	public boolean readContent(ByteArrayReader reader)
	{
		boolean result = super.readContent(reader);
		int mark = reader.position();
		// The loop ends on the first failed point read or once header.length bytes past mark are
		// consumed.
		while(result && reader.position() - mark < header.length)
		{
			PathPoint point = new PathPoint();
			// result is already true here because the loop requires it, so this sets result to
			// whether the point read succeeded.
			if(!result || !point.read(reader))
				result = false;
			else
				result = true;
			ArchiveCodec.appendItem(items, point, false);
		}
		return result;
	}

	@Override
	public boolean writeContent(BufferWriter writer)
	{
		boolean result = super.writeContent(writer);
		int count = ArchiveCodec.countItems((ArrayValue) items);
		for(int i = 0; i < count; i++)
		{
			PathPoint point = (PathPoint) ArchiveCodec.itemAt2(items, i);
			result = result && point.write(writer);
		}
		return result;
	}

	@Override
	public void release()
	{
		// ArchiveCodec.releaseChildren is called on the points before the list itself is disposed
		// and cleared.
		ArchiveCodec.releaseChildren(items);
		if(items != null)
		{
			items.dispose();
			items = null;
		}
	}
}
