/*
 * A ColorEffectBase subclass with no fields of its own; create constructs it over the element and
 * parses it with the holder.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class EmptyEffectA extends ColorEffectBase
{
	public EmptyEffectA(Element root)
	{
		super(root);
	}

	public static EmptyEffectA create(
		Element root,
		StyleHolder holder)
	{
		EmptyEffectA node = new EmptyEffectA(root);
		node.parse(holder);
		return node;
	}

	@Override
	public void releaseFields()
	{
	}
}
