/*
 * An extension that, on first load, runs the base load and then wraps its
 * x14:conditionalFormattings child in a ConditionalFormattingList. getConditionalFormattings loads
 * before returning that list, and dispose releases it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.NodeList;

class ConditionalFormattingExtension
	extends Extension
{
	public ConditionalFormattingList conditionalFormattings;

	public ConditionalFormattingExtension(Element element)
	{
		super(element);
		conditionalFormattings = null;
	}

	@Override
	public void load()
	{
		if (!loaded)
		{
			// super.load sets loaded, so the child scan below runs only on the first call.
			super.load();
			NodeList children = getElement().getChildren();
			int count = ArchiveCodec.countItems(children);
			int index = 0;
			while (index < count)
			{
				Element child = (Element)ArchiveCodec.itemAt2(children, index);
				if (child.equalsName("x14:conditionalFormattings"))
				{
					// With more than one matching child, the last one wins and each earlier list
					// is released.
					if (conditionalFormattings != null)
					{
						conditionalFormattings.release();
						conditionalFormattings = null;
					}
					conditionalFormattings = new ConditionalFormattingList(child);
				}
				index++;
			}
		}
	}

	public ConditionalFormattingList getConditionalFormattings()
	{
		load();
		return conditionalFormattings;
	}

	@Override
	public void dispose()
	{
		if (conditionalFormattings != null)
		{
			conditionalFormattings.release();
			conditionalFormattings = null;
		}
	}
}
