/*
 * Ties an index to an anchor editor and a frame cell; dispose releases neither reference.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class ShapeBinding extends BaseValue
{

	public int index = 0;
	public DocumentEditor2 anchor = null;
	public DataCell frame = null;

	public ShapeBinding(int index, DocumentEditor2 anchor, DataCell frame)
	{
		this.index = index;
		this.anchor = anchor;
		this.frame = frame;
	}

	@Override
	public void dispose()
	{
	}
	
}
