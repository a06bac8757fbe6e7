package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Value axis (c:valAx). Its children (crossBetween, majorUnit, minorUnit, dispUnits and the ones
 * every axis has) are the fields of ChartAxis; the class marks the axis as the one that carries
 * values, for the layout's choices between value and category axes.
 */
class ValueAxis extends ChartAxis
{
	public ValueAxis(Element element)
	{
		super(element);
	}

	public static ValueAxis parse(Element element, StyleHolder styleholder)
	{
		return (ValueAxis) readAxis(new ValueAxis(element), element, styleholder);
	}
}
