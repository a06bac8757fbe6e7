package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Series axis of a 3-D chart (c:serAx): the common axis children (ChartAxis) plus the tick label and
 * tick mark skip counts.
 * parseAxis reads the shared children; the ones below arrive through parseChildElement.
 */
class SerAxis extends ChartAxis
{
	public IntValueElement tickLblSkip;
	public IntValueElement tickMarkSkip;

	public SerAxis(Element element)
	{
		super(element);
		tickLblSkip = null;
		tickMarkSkip = null;
	}

	public static SerAxis parse(Element element, StyleHolder styleholder)
	{
		return (SerAxis) readAxis(new SerAxis(element), element, styleholder);
	}

	@Override
	public boolean parseChildElement(Element element, StyleHolder styleholder)
	{
		if (element.equalsName("c:tickLblSkip"))
			tickLblSkip = IntValueElement.parse(element, styleholder);
		else
		if (element.equalsName("c:tickMarkSkip"))
			tickMarkSkip = IntValueElement.parse(element, styleholder);
		else
			return super.parseChildElement(element, styleholder);
		return true;
	}

	@Override
	public void onRelease()
	{
		super.onRelease();
		if (tickLblSkip != null)
		{
			tickLblSkip.release();
			tickLblSkip = null;
		}
		if (tickMarkSkip != null)
		{
			tickMarkSkip.release();
			tickMarkSkip = null;
		}
	}
}
