package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Date axis (c:dateAx): the common axis children (ChartAxis) plus the automatic flag, the label
 * offset and the base, major and minor time units (days, months or years).
 * parseAxis reads the shared children; the ones below arrive through parseChildElement.
 */
class DateAxis extends ChartAxis
{
	public BooleanProperty auto;
	public IntValueElement lblOffset;
	public PlainElement baseTimeUnit;
	public PlainElement majorTimeUnit;
	public PlainElement minorTimeUnit;

	public DateAxis(Element element)
	{
		super(element);
		auto = null;
		lblOffset = null;
		baseTimeUnit = null;
		majorTimeUnit = null;
		minorTimeUnit = null;
	}

	public static DateAxis parse(Element element, StyleHolder styleholder)
	{
		return (DateAxis) readAxis(new DateAxis(element), element, styleholder);
	}

	@Override
	public boolean parseChildElement(Element element, StyleHolder styleholder)
	{
		if (element.equalsName("c:auto"))
			auto = BooleanProperty.parse(element, styleholder);
		else
		if (element.equalsName("c:lblOffset"))
			lblOffset = IntValueElement.parse(element, styleholder);
		else
		if (element.equalsName("c:baseTimeUnit"))
			baseTimeUnit = PlainElement.parse(element, styleholder);
		else
		if (element.equalsName("c:majorTimeUnit"))
			majorTimeUnit = PlainElement.parse(element, styleholder);
		else
		if (element.equalsName("c:minorTimeUnit"))
			minorTimeUnit = PlainElement.parse(element, styleholder);
		else
			return super.parseChildElement(element, styleholder);
		return true;
	}

	@Override
	public void onRelease()
	{
		super.onRelease();
		if (auto != null)
		{
			auto.release();
			auto = null;
		}
		if (lblOffset != null)
		{
			lblOffset.release();
			lblOffset = null;
		}
		if (baseTimeUnit != null)
		{
			baseTimeUnit.release();
			baseTimeUnit = null;
		}
		if (majorTimeUnit != null)
		{
			majorTimeUnit.release();
			majorTimeUnit = null;
		}
		if (minorTimeUnit != null)
		{
			minorTimeUnit.release();
			minorTimeUnit = null;
		}
	}
}
