/*
 * Reads the "fov", "prst" and "zoom" attributes into fieldOfView, preset and zoom as strings, and
 * parses an "a:rot" child into a CameraRotation. Attributes and children it does not recognise go
 * to ColorEffectBase. create builds and parses the node in one step, and releaseFields frees all
 * four fields.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class SceneCamera extends ColorEffectBase
{
	public MutableString fieldOfView;

	public MutableString preset;

	public MutableString zoom;

	public CameraRotation rotation;

	public SceneCamera(Element root)
	{
		super(root);

		fieldOfView = null;

		preset = null;

		zoom = null;

		rotation = null;
	}

	public static SceneCamera create(
		Element root,
		StyleHolder holder)
	{
		SceneCamera node = new SceneCamera(root);
		node.parse(holder);
		return node;
	}

	@Override
	public boolean parseAttribute(
		TextValue attribute,
		StyleHolder holder)
	{
		// The three camera attributes always return true; for any other name the base class's
		// return value is passed through.
		boolean result = true;

		if (attribute.hasName("fov"))
		{
			fieldOfView = attribute.getValue(true);
		}
		else if (attribute.hasName("prst"))
		{
			preset = attribute.getValue(true);
		}
		else if (attribute.hasName("zoom"))
		{
			zoom = attribute.getValue(true);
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
		// Only "a:rot" is handled here, and a later "a:rot" child overwrites rotation; any other
		// child's result comes from ColorEffectBase.
		boolean result;

		if (((PathPattern)(element)).equalsName("a:rot"))
		{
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
		// Every field is released only when set and then nulled, so a repeated call does nothing.
		if (fieldOfView != null)
		{
			fieldOfView.release();
			fieldOfView = null;
		}

		if (preset != null)
		{
			preset.release();
			preset = null;
		}

		if (zoom != null)
		{
			zoom.release();
			zoom = null;
		}

		if (rotation != null)
		{
			rotation.release();
			rotation = null;
		}
	}
}
