/*
 * Keeps the "amt" attribute of an element as a string in amount. Any other attribute name is
 * passed to ColorEffectBase, whose return value becomes the result. create constructs the node and
 * parses it in one step.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class AmountEffect extends ColorEffectBase
{
	public MutableString amount;

	public AmountEffect(Element root)
	{
		super(root);

		amount = null;
	}

	public static AmountEffect create(
		Element root,
		StyleHolder holder)
	{
		AmountEffect node = new AmountEffect(root);
		node.parse(holder);
		return node;
	}

	@Override
	public boolean parseAttribute(
		TextValue attribute,
		StyleHolder holder)
	{
		boolean result = true;

		if (attribute.hasName("amt"))
		{
			amount = attribute.getValue(true);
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
		// Nulling after release means a repeated releaseFields call skips the string.
		if (amount != null)
		{
			amount.release();
			amount = null;
		}
	}
}
