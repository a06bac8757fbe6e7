package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

/**
 * Reads the "flipH", "flipV" and "rot" attributes into strings, and parses "a:ext" into an Extent
 * and "a:off" into an Offset2. Other attributes and children go to ColorEffectBase. It has no
 * create factory of its own; GroupTransform and BasicGroupTransform extend it and supply one.
 */
class Transform2D2 extends ColorEffectBase
{
	public MutableString flipHorizontal;

	public MutableString flipVertical;

	/**
	 * Holds the "rot" attribute string, unlike the CameraRotation child that LightRig and
	 * SceneCamera keep under the same name.
	 */
	public MutableString rotation;

	public Extent extent;

	public Offset2 offset;

	public Transform2D2(Element root)
	{
		super(root);

		flipHorizontal = null;

		flipVertical = null;

		rotation = null;

		extent = null;

		offset = null;
	}

	@Override
	public boolean parseAttribute(
		TextValue attribute,
		StyleHolder holder)
	{
		boolean result = true;

		if (attribute.hasName("flipH"))
		{
			flipHorizontal = attribute.getValue(true);
		}
		else if (attribute.hasName("flipV"))
		{
			flipVertical = attribute.getValue(true);
		}
		else if (attribute.hasName("rot"))
		{
			rotation = attribute.getValue(true);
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
		// result stays true for "a:ext" and "a:off"; a repeated child of either name replaces the
		// node held before.
		boolean result = true;

		if (((PathPattern)(element)).equalsName("a:ext"))
		{
			extent = Extent.create(element, holder);
		}
		else if (((PathPattern)(element)).equalsName("a:off"))
		{
			offset = Offset2.create(element, holder);
		}
		else
		{
			// GroupTransform matches its own children before calling up to here, so this only sees
			// children it left unmatched.
			result = super.parseChildElement(
				element,
				holder);
		}

		return result;
	}

	@Override
	public void releaseFields()
	{
		// The three strings and two child nodes are each released only if set and then nulled, so
		// a repeated call frees nothing twice.
		if (flipHorizontal != null)
		{
			flipHorizontal.release();
			flipHorizontal = null;
		}

		if (flipVertical != null)
		{
			flipVertical.release();
			flipVertical = null;
		}

		if (rotation != null)
		{
			rotation.release();
			rotation = null;
		}

		if (extent != null)
		{
			extent.release();
			extent = null;
		}

		if (offset != null)
		{
			offset.release();
			offset = null;
		}
	}
}
