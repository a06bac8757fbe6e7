/*
 * Reads the "dir" and "rig" attributes into direction and lightRig, and parses an "a:rot" child
 * into a CameraRotation. Other attributes and children go to ColorEffectBase. create builds and
 * parses the node, and releaseFields frees the two strings and the rotation child, nulling each
 * field.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class LightRig extends ColorEffectBase
{
	public MutableString direction;

	public MutableString lightRig;

	public CameraRotation rotation;

	public LightRig(Element root)
	{
		super(root);

		direction = null;

		lightRig = null;

		rotation = null;
	}

	public static LightRig create(
		Element root,
		StyleHolder holder)
	{
		LightRig node = new LightRig(root);
		node.parse(holder);
		return node;
	}

	@Override
	public boolean parseAttribute(
		TextValue attribute,
		StyleHolder holder)
	{
		boolean result = true;

		if (attribute.hasName("dir"))
		{
			direction = attribute.getValue(true);
		}
		else if (attribute.hasName("rig"))
		{
			lightRig = attribute.getValue(true);
		}
		else
		{
			result = super.parseAttribute(
				attribute,
				holder);
		}

		return result;
	}

	@Override
	public boolean parseChildElement(
		Element element,
		StyleHolder holder)
	{
		boolean result;

		if (((PathPattern)(element)).equalsName("a:rot"))
		{
			// A second "a:rot" child replaces rotation, so only the last one parsed stays in the
			// field.
			rotation = CameraRotation.create(element, holder);
			result = true;
		}
		else
		{
			result = super.parseChildElement(
				element,
				holder);
		}

		return result;
	}

	@Override
	public void releaseFields()
	{
		// Each field is nulled after release, so a repeated call skips what was already freed.
		if (direction != null)
		{
			direction.release();
			direction = null;
		}

		if (lightRig != null)
		{
			lightRig.release();
			lightRig = null;
		}

		if (rotation != null)
		{
			rotation.release();
			rotation = null;
		}
	}
}
