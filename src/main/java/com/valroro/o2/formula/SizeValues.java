package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * A size of a drawing anchor: its two extents as written in the XML, and the element they come
 * from.
 */
class SizeValues extends BaseValue
{
	public MutableString width = null;
	public MutableString height = null;
	public Element context = null;
}
