package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * A ColorChoice that owns no extra fields. Shape3D builds one through create for each
 * "a:contourClr" child.
 */
class ContourColor extends ColorChoice
{
	public ContourColor(Element root)
	{
		super(root);
	}

	public static ContourColor create(
		Element root,
		StyleHolder holder)
	{
		ContourColor node = new ContourColor(root);
		node.parse(holder);
		return node;
	}

	@Override
	public void releaseFields()
	{
	}
}
