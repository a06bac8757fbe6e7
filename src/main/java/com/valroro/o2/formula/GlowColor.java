package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * A ColorChoice with no fields of its own; create builds the node over its element and parses it
 * with the holder.
 */
class GlowColor extends ColorChoice
{
	public GlowColor(Element root)
	{
		super(root);
	}

	public static GlowColor create(
		Element root,
		StyleHolder holder)
	{
		GlowColor node = new GlowColor(root);
		node.parse(holder);
		return node;
	}

	@Override
	public void releaseFields()
	{
	}
}
