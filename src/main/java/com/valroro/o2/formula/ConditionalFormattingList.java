/*
 * Holds the x14:conditionalFormatting groups of one element and creates them lazily. load runs
 * once and appends a ConditionalFormatting2 for each matching child, and getGroups loads before
 * returning the list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class ConditionalFormattingList
	extends BaseValue
{
	protected Element element_;
	public boolean loaded;
	public NodeList groups;

	public ConditionalFormattingList(Element element)
	{
		loaded = false;
		groups = null;
		element_ = element;
		loaded = false;
		groups = ArchiveCodec.getDefaultState();
	}

	public Element getElement()
	{
		return element_;
	}

	public void addFormatting(ConditionalFormatting2 formatting)
	{
		// A group passed in before loading is not stored; after loading it is appended with the
		// flag set to true, whereas load appends with false.
		if (loaded)
		{
			ArchiveCodec.appendItem(groups, formatting, true);
		}
	}

	public ArrayValue getGroups()
	{
		load();
		return groups;
	}

	public void load()
	{
		if (!loaded)
		{
			loaded = true;
			NodeList children = getElement().getChildren();
			int count = ArchiveCodec.countItems(children);
			int index = 0;
			while (index < count)
			{
				Element child = (Element)ArchiveCodec.itemAt2(children, index);
				if (child.equalsName("x14:conditionalFormatting"))
				{
					ConditionalFormatting2 formatting = new ConditionalFormatting2(child);
					ArchiveCodec.appendItem(groups, formatting, false);
				}
				index++;
			}
		}
	}

	@Override
	public void dispose()
	{
		// releaseChildren frees each group before the list itself is released.
		ArchiveCodec.releaseChildren(groups);
		if (groups != null)
		{
			groups.release();
			groups = null;
		}
	}
}
