/*
 * Reads four attributes and five kinds of child element of an element into fields. "contourW",
 * "extrusionH", "prstMaterial" and "z" are kept as strings. The bevel, contour colour, extension
 * list and extrusion colour children become nodes. Anything unmatched goes to ColorEffectBase.
 * create builds and parses the node, and releaseFields frees every field that was set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.text.MutableString;

class Shape3D extends ColorEffectBase
{
	public MutableString contourWidth;

	public MutableString extrusionHeight;

	public MutableString prstMaterial;

	/**
	 * Holds the "z" attribute, which lands in depth rather than in a field named after it.
	 */
	public MutableString depth;

	public ShapeGeometryFixed bevelBottom;

	public ShapeGeometryScaled bevelTop;

	public ContourColor contourColor;

	public ExtensionList extensionList;

	public ExtrusionColor extrusionColor;

	public Shape3D(Element root)
	{
		super(root);

		contourWidth = null;

		extrusionHeight = null;

		prstMaterial = null;

		depth = null;

		bevelBottom = null;

		bevelTop = null;

		contourColor = null;

		extensionList = null;

		extrusionColor = null;
	}

	public static Shape3D create(
		Element root,
		StyleHolder holder)
	{
		Shape3D node = new Shape3D(root);
		node.parse(holder);
		return node;
	}

	@Override
	public boolean parseAttribute(
		TextValue attribute,
		StyleHolder holder)
	{
		// The four names matched here always return true; any other attribute's result comes from
		// the base class.
		boolean result = true;

		if (attribute.hasName("contourW"))
		{
			contourWidth = attribute.getValue(true);
		}
		else if (attribute.hasName("extrusionH"))
		{
			extrusionHeight = attribute.getValue(true);
		}
		else if (attribute.hasName("prstMaterial"))
		{
			prstMaterial = attribute.getValue(true);
		}
		else if (attribute.hasName("z"))
		{
			depth = attribute.getValue(true);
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
		// Children are matched by full name, prefix included. The two bevels use the parse
		// factories of ShapeGeometryFixed and ShapeGeometryScaled, and the colour children use
		// create. A repeated child of the same name replaces the earlier node in its field.
		boolean result = true;

		if (((PathPattern)(element)).equalsName("a:bevelB"))
		{
			bevelBottom = ShapeGeometryFixed.parse(
				element,
				holder);
		}
		else if (((PathPattern)(element)).equalsName("a:bevelT"))
		{
			bevelTop = ShapeGeometryScaled.parse(
				element,
				holder);
		}
		else if (((PathPattern)(element)).equalsName("a:contourClr"))
		{
			contourColor = ContourColor.create(
				element,
				holder);
		}
		else if (((PathPattern)(element)).equalsName("a:extLst"))
		{
			// The extension list is built by ExtensionList.parse, and this node keeps it only to
			// release it later.
			extensionList = ExtensionList.parse(
				element,
				holder);
		}
		else if (((PathPattern)(element)).equalsName("a:extrusionClr"))
		{
			extrusionColor = ExtrusionColor.create(
				element,
				holder);
		}
		else
		{
			// Unmatched children are left to the base class, whose return value is passed back
			// unchanged.
			result = super.parseChildElement(
				element,
				holder);
		}

		return result;
	}

	@Override
	public void releaseFields()
	{
		// Strings are freed first, then child nodes, and each field is nulled so a second call
		// skips it.
		if (contourWidth != null)
		{
			contourWidth.release();
			contourWidth = null;
		}

		if (extrusionHeight != null)
		{
			extrusionHeight.release();
			extrusionHeight = null;
		}

		if (prstMaterial != null)
		{
			prstMaterial.release();
			prstMaterial = null;
		}

		if (depth != null)
		{
			depth.release();
			depth = null;
		}

		if (bevelBottom != null)
		{
			bevelBottom.release();
			bevelBottom = null;
		}

		if (bevelTop != null)
		{
			bevelTop.release();
			bevelTop = null;
		}

		if (contourColor != null)
		{
			contourColor.release();
			contourColor = null;
		}

		if (extensionList != null)
		{
			extensionList.release();
			extensionList = null;
		}

		if (extrusionColor != null)
		{
			extrusionColor.release();
			extrusionColor = null;
		}
	}
}
