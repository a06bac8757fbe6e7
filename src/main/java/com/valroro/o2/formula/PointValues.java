package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * A point of a drawing anchor: its two coordinates as written in the XML, and the element they
 * come from.
 */
class PointValues extends BaseValue
{
	public MutableString x = null;
	public MutableString y = null;
	public Element context = null;
}
