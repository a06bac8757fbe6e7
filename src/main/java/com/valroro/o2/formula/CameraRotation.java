/*
 * Reads the "lat", "lon" and "rev" attributes of an element into latitude, longitude and
 * revolution as strings and leaves every other attribute to ColorEffectBase. LightRig and
 * SceneCamera build one of these for an "a:rot" child.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class CameraRotation extends ColorEffectBase
{
	public MutableString latitude;

	public MutableString longitude;

	public MutableString revolution;

	public CameraRotation(Element root)
	{
		super(root);

		latitude = null;

		longitude = null;

		revolution = null;
	}

	public static CameraRotation create(
		Element root,
		StyleHolder holder)
	{
		CameraRotation node = new CameraRotation(root);
		node.parse(holder);
		return node;
	}

	@Override
	public boolean parseAttribute(
		TextValue attribute,
		StyleHolder holder)
	{
		boolean result = true;

		if (attribute.hasName("lat"))
		{
			latitude = attribute.getValue(true);
		}
		else if (attribute.hasName("lon"))
		{
			longitude = attribute.getValue(true);
		}
		else if (attribute.hasName("rev"))
		{
			revolution = attribute.getValue(true);
		}
		else
		{
			// The three names handled here return true; for any other name the base class decides
			// the result.
			result = super.parseAttribute(
				attribute,
				holder);
		}

		return result;
	}

	@Override
	public void releaseFields()
	{
		// Each string is released only if it was set, then nulled, so calling this twice is
		// harmless.
		if (latitude != null)
		{
			latitude.release();
			latitude = null;
		}

		if (longitude != null)
		{
			longitude.release();
			longitude = null;
		}

		if (revolution != null)
		{
			revolution.release();
			revolution = null;
		}
	}
}
