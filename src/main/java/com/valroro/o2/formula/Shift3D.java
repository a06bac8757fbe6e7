/*
 * Reads the "dx", "dy" and "dz" attributes of an element into offsetX, offsetY and offsetZ. Any
 * other attribute name is handed to ColorEffectBase. create constructs and parses the node, and
 * releaseFields frees the strings that were set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class Shift3D extends ColorEffectBase
{
	public MutableString offsetX;

	public MutableString offsetY;

	public MutableString offsetZ;

	public Shift3D(Element root)
	{
		super(root);

		offsetX = null;

		offsetY = null;

		offsetZ = null;
	}

	public static Shift3D create(
		Element root,
		StyleHolder holder)
	{
		Shift3D node = new Shift3D(root);
		node.parse(holder);
		return node;
	}

	@Override
	public boolean parseAttribute(
		TextValue attribute,
		StyleHolder holder)
	{
		boolean result = true;

		if (attribute.hasName("dx"))
		{
			offsetX = attribute.getValue(true);
		}
		else if (attribute.hasName("dy"))
		{
			offsetY = attribute.getValue(true);
		}
		else if (attribute.hasName("dz"))
		{
			offsetZ = attribute.getValue(true);
		}
		else
		{
			// The base class decides the result for names other than the three deltas, which
			// always return true.
			result = super.parseAttribute(
				attribute,
				holder);
		}

		return result;
	}

	@Override
	public void releaseFields()
	{
		if (offsetX != null)
		{
			offsetX.release();
			offsetX = null;
		}

		if (offsetY != null)
		{
			offsetY.release();
			offsetY = null;
		}

		if (offsetZ != null)
		{
			offsetZ.release();
			offsetZ = null;
		}
	}
}
