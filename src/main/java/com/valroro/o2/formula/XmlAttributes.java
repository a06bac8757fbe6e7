package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;

/**
 * Integer attributes of the sheet XML elements (tables, table columns, table styles).
 */
class XmlAttributes
{
	/** The attribute's integer value, or defVal when the element has no such attribute. */
	public static int getIntAttribute(Element e, String name, int defVal)
	{
		TextValue attr = e.findAttribute(name);
		return (attr != null) ? attr.parseInt() : defVal;
	}

	public static void setIntAttribute(Element e, String name, int value)
	{
		e.setAttribute(name, value);
	}
}
