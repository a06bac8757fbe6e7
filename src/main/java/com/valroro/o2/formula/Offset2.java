/*
 * Reads the "x" and "y" attributes of an element into offsetX and offsetY and defers other names
 * to ColorEffectBase. Transform2D2 creates one for each "a:off" child. releaseFields releases
 * whichever strings were set and nulls both.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class Offset2 extends ColorEffectBase
{
	public MutableString offsetX;

	public MutableString offsetY;

	public Offset2(Element root)
	{
		super(root);

		offsetX = null;

		offsetY = null;
	}

	public static Offset2 create(
		Element root,
		StyleHolder holder)
	{
		Offset2 node = new Offset2(root);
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
