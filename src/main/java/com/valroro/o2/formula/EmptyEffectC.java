/*
 * A field-less ColorEffectBase node; its create factory wraps the element and runs parse with the
 * holder.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class EmptyEffectC extends ColorEffectBase
{
	public EmptyEffectC(Element root)
	{
		super(root);
	}

	public static EmptyEffectC create(
		Element root,
		StyleHolder holder)
	{
		EmptyEffectC node = new EmptyEffectC(root);
		node.parse(holder);
		return node;
	}

	@Override
	public void releaseFields()
	{
	}
}
