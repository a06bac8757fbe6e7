/*
 * A Transform2D2 with no fields of its own. Its create factory builds the node and parses it with
 * the holder, and releaseFields has nothing to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class BasicGroupTransform extends Transform2D2
{
	public BasicGroupTransform(Element root)
	{
		super(root);
	}

	public static BasicGroupTransform create(
		Element root,
		StyleHolder holder)
	{
		BasicGroupTransform node = new BasicGroupTransform(root);
		node.parse(holder);
		return node;
	}

	@Override
	public void releaseFields()
	{
	}
}
