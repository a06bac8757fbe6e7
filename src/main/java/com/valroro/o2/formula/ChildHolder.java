/*
 * Wraps one optional child value whose class is chosen by a record type code at read time, and
 * forwards size, write and release to whichever class it holds.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class ChildHolder extends BaseValue
{
	public BaseValue child = null;

	public ChildHolder()
	{
		this.child = null;
	}

	public int childSize()
	{
		// Gives 0 when child is null or of any other class, since instanceof is false for null.
		int result = 0;
		if(child instanceof ShortQuadRecord)
		{
			result += ((ShortQuadRecord) child).size();
		} else if(child instanceof GradientNode)
		{
			result += ((GradientNode) child).size();
		}
		return result;
	}

	public boolean readChild(ByteArrayReader reader, int recordType)
	{
		boolean result = true;
		// Code 0x08 builds a ShortQuadRecord and 0x10 a GradientNode; any other code leaves child
		// as it was and returns true.
		switch(recordType)
		{
			case 0x08:
				child = new ShortQuadRecord();
				result = (((ShortQuadRecord) child).read(reader, null));
				break;
			case 0x10:
				child = new GradientNode();
				result = (((GradientNode) child).read(reader, null));
				break;
			default:
				break;
		}
		return result;
	}

	public boolean writeChild(BufferWriter writer)
	{
		// With no child of either class nothing is written and true is returned.
		boolean result = true;
		if(child instanceof ShortQuadRecord)
		{
			result = ((ShortQuadRecord) child).write(writer, null);
		} else if(child instanceof GradientNode)
		{
			result = ((GradientNode) child).write(writer, null);
		}
		return result;
	}

	@Override
	public void release()
	{
		// Disposing and then clearing child makes a second release do nothing.
		if(child != null)
		{
			child.dispose();
			child = null;
		}
	}
}
