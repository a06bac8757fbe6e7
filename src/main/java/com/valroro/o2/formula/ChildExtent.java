/*
 * Reads the "cx" and "cy" attributes of an element into width and height and passes other
 * attributes to ColorEffectBase. GroupTransform creates one for each "a:chExt" child it meets.
 * releaseFields frees whichever of the two strings were set and nulls them.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class ChildExtent extends ColorEffectBase
{
	public MutableString width;

	public MutableString height;

	public ChildExtent(Element root)
	{
		super(root);

		width = null;

		height = null;
	}

	public static ChildExtent create(
		Element root,
		StyleHolder holder)
	{
		ChildExtent node = new ChildExtent(root);
		node.parse(holder);
		return node;
	}

	@Override
	public boolean parseAttribute(
		TextValue attribute,
		StyleHolder holder)
	{
		boolean result = true;

		if (attribute.hasName("cx"))
		{
			width = attribute.getValue(true);
		}
		else if (attribute.hasName("cy"))
		{
			height = attribute.getValue(true);
		}
		else
		{
			result = super.parseAttribute(
				attribute,
				holder);
		}

		return result;
	}

	@Override
	public void releaseFields()
	{
		if (width != null)
		{
			width.release();
			width = null;
		}

		if (height != null)
		{
			height.release();
			height = null;
		}
	}
}
