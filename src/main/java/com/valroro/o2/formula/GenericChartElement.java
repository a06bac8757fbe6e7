package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Chart element that is parsed only through the generic parsing path.
 */
class GenericChartElement extends AxisSpec
{

	public GenericChartElement(Element element)
	{
		super(element);
	}

	/**
	 * All content goes through the inherited parse. There are no fields of its own, so
	 * onRelease frees nothing.
	 */
	public static GenericChartElement parse(Element element, StyleHolder styleholder)
	{
		GenericChartElement genericchartelement = new GenericChartElement(element);
		genericchartelement.parse(styleholder);
		return genericchartelement;
	}

	@Override
	public void onRelease()
	{
	}
}
