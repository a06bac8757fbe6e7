/*
 * Reads the "dx", "dy" and "dz" attributes of an element into offsetX, offsetY and offsetZ as
 * strings. create constructs the node and parses it with the holder. releaseFields frees and nulls
 * each string that was set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class Displacement3D extends ColorEffectBase
{
	public MutableString offsetX;

	public MutableString offsetY;

	public MutableString offsetZ;

	public Displacement3D(Element root)
	{
		super(root);

		offsetX = null;

		offsetY = null;

		offsetZ = null;
	}

	public static Displacement3D create(
		Element root,
		StyleHolder holder)
	{
		Displacement3D node = new Displacement3D(root);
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
			// Names other than the three deltas are passed to the base class, and its answer is
			// returned; the deltas themselves always return true.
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
