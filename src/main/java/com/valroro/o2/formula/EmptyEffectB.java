/*
 * Adds no fields to ColorEffectBase: create builds the node over its element and parses it, and
 * releaseFields frees nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class EmptyEffectB extends ColorEffectBase
{
	public EmptyEffectB(Element root)
	{
		super(root);
	}

	public static EmptyEffectB create(
		Element root,
		StyleHolder holder)
	{
		EmptyEffectB node = new EmptyEffectB(root);
		node.parse(holder);
		return node;
	}

	@Override
	public void releaseFields()
	{
	}
}
