/*
 * An extension whose load, on its first call, runs the base load and keeps the text of the x14:id
 * child as extensionId. getExtensionId loads before returning it, and dispose releases the text.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class DataValidationExtension
	extends Extension
{
	public MutableString extensionId;

	public DataValidationExtension(Element element)
	{
		super(element);
		extensionId = null;
	}

	@Override
	public void load()
	{
		if (!loaded)
		{
			super.load();
			NodeList children = getElement().getChildren();
			int count = ArchiveCodec.countItems(children);
			int index = 0;
			while (index < count)
			{
				Element child = (Element)ArchiveCodec.itemAt2(children, index);
				if (child.equalsName("x14:id"))
				{
					// With repeated x14:id children the last one is kept, and each earlier text is
					// released.
					if (extensionId != null)
					{
						extensionId.release();
						extensionId = null;
					}
					extensionId = child.getValue(true);
				}
				index++;
			}
		}
	}

	public MutableString getExtensionId()
	{
		load();
		return extensionId;
	}

	@Override
	public void dispose()
	{
		if (extensionId != null)
		{
			extensionId.release();
			extensionId = null;
		}
	}
}
