/*
 * Reads the "x" and "y" attributes of an element into offsetX and offsetY, and any other attribute
 * goes to ColorEffectBase. GroupTransform creates one for each "a:chOff" child. releaseFields
 * releases the strings that were set and clears both fields.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class ChildOffset extends ColorEffectBase
{
	public MutableString offsetX;

	public MutableString offsetY;

	public ChildOffset(Element root)
	{
		super(root);

		offsetX = null;

		offsetY = null;
	}

	public static ChildOffset create(
		Element root,
		StyleHolder holder)
	{
		ChildOffset node = new ChildOffset(root);
		node.parse(holder);
		return node;
	}

	@Override
	public boolean parseAttribute(
		TextValue attribute,
		StyleHolder holder)
	{
		boolean result = true;

		if (attribute.hasName("x"))
		{
			offsetX = attribute.getValue(true);
		}
		else if (attribute.hasName("y"))
		{
			offsetY = attribute.getValue(true);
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
		if (offsetX != null)
		{
			offsetX.release();
			offsetX = null;
		}

		if (offsetY != null)
		{
			offsetY.release();
			offsetY = null;
		}
	}
}
