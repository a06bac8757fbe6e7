/*
 * Chooses the child by the record's instance: 0 builds SlideViewInfoContainer2, any other value
 * SlideViewInfoContainer, and it always returns true without touching the reader.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;

class ViewInfoFactory extends SelectableRecord
{
	public ViewInfoFactory()
	{
	}

	@Override
	public boolean selectChild(ByteArrayReader reader, ShapeContext outer)
	{
		if(this.shapeProps.instance == (char) 0)
		{
			this.child = new SlideViewInfoContainer2();
		}
		else
		{
			this.child = new SlideViewInfoContainer();
		}
		
		return true;
	}
}
