/*
 * Keeps the "thresh" attribute of an element as a string in threshold and hands every other
 * attribute to ColorEffectBase. create constructs the node and parses it with the holder.
 * releaseFields frees and nulls the string.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class Threshold extends ColorEffectBase
{
	public MutableString threshold;

	public Threshold(Element root)
	{
		super(root);

		threshold = null;
	}

	public static Threshold create(
		Element root,
		StyleHolder holder)
	{
		Threshold node = new Threshold(root);
		node.parse(holder);
		return node;
	}

	@Override
	public boolean parseAttribute(
		TextValue attribute,
		StyleHolder holder)
	{
		boolean result = true;

		if (attribute.hasName("thresh"))
		{
			threshold = attribute.getValue(true);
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
		if (threshold != null)
		{
			threshold.release();
			threshold = null;
		}
	}
}
