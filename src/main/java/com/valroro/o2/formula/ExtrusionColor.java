package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * A ColorChoice that owns no extra fields. Shape3D creates one through create for each
 * "a:extrusionClr" child.
 */
class ExtrusionColor extends ColorChoice
{
	public ExtrusionColor(Element root)
	{
		super(root);
	}

	public static ExtrusionColor create(
		Element root,
		StyleHolder holder)
	{
		ExtrusionColor node = new ExtrusionColor(root);
		node.parse(holder);
		return node;
	}

	@Override
	public void releaseFields()
	{
	}
}
