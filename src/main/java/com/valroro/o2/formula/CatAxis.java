package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Category axis (c:catAx): the common axis children (ChartAxis) plus whether the axis type is chosen
 * automatically, the label alignment and offset, the tick label and tick mark skip counts, and
 * whether multi-level labels are turned off.
 * parseAxis reads the shared children; the ones below arrive through parseChildElement.
 */
class CatAxis extends ChartAxis
{
	public BooleanProperty auto;
	public PlainElement lblAlgn;
	public IntValueElement lblOffset;
	public IntValueElement tickLblSkip;
	public IntValueElement tickMarkSkip;
	public BooleanProperty noMultiLvlLbl;

	public CatAxis(Element element)
	{
		super(element);
		auto = null;
		lblAlgn = null;
		lblOffset = null;
		tickLblSkip = null;
		tickMarkSkip = null;
		noMultiLvlLbl = null;
	}

	public static CatAxis parse(Element element, StyleHolder styleholder)
	{
		return (CatAxis) readAxis(new CatAxis(element), element, styleholder);
	}

	@Override
	public boolean parseChildElement(Element element, StyleHolder styleholder)
	{
		if (element.equalsName("c:auto"))
			auto = BooleanProperty.parse(element, styleholder);
		else
		if (element.equalsName("c:lblAlgn"))
			lblAlgn = PlainElement.parse(element, styleholder);
		else
		if (element.equalsName("c:lblOffset"))
			lblOffset = IntValueElement.parse(element, styleholder);
		else
		if (element.equalsName("c:tickLblSkip"))
			tickLblSkip = IntValueElement.parse(element, styleholder);
		else
		if (element.equalsName("c:tickMarkSkip"))
			tickMarkSkip = IntValueElement.parse(element, styleholder);
		else
		if (element.equalsName("c:noMultiLvlLbl"))
			noMultiLvlLbl = BooleanProperty.parse(element, styleholder);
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
		if (lblAlgn != null)
		{
			lblAlgn.release();
			lblAlgn = null;
		}
		if (lblOffset != null)
		{
			lblOffset.release();
			lblOffset = null;
		}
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
		if (noMultiLvlLbl != null)
		{
			noMultiLvlLbl.release();
			noMultiLvlLbl = null;
		}
	}
}
