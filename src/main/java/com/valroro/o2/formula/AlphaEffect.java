/*
 * Keeps the "a" attribute of an element as a string in alpha. create builds the node over its
 * element and parses it with the holder. parseAttribute takes "a" itself and hands every other
 * name to ColorEffectBase.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class AlphaEffect extends ColorEffectBase
{
	public MutableString alpha;

	public AlphaEffect(Element root)
	{
		super(root);

		alpha = null;
	}

	public static AlphaEffect create(
		Element root,
		StyleHolder holder)
	{
		AlphaEffect node = new AlphaEffect(root);
		node.parse(holder);
		return node;
	}

	@Override
	public boolean parseAttribute(
		TextValue attribute,
		StyleHolder holder)
	{
		boolean result = true;

		if (attribute.hasName("a"))
		{
			alpha = attribute.getValue(true);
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
		// Nulling the field after release makes a second releaseFields call do nothing.
		if (alpha != null)
		{
			alpha.release();
			alpha = null;
		}
	}
}
