/*
 * Wraps one "a:cont" child element, which GradientStop2.create parses into container. Other
 * children go to ColorEffectBase.parseChildElement, whose result is returned. releaseFields frees
 * the child node and clears the field.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

class Container extends ColorEffectBase
{
	public GradientStop2 container;

	public Container(Element root)
	{
		super(root);

		container = null;
	}

	public static Container create(
		Element root,
		StyleHolder holder)
	{
		Container node = new Container(root);
		node.parse(holder);
		return node;
	}

	@Override
	public boolean parseChildElement(
		Element element,
		StyleHolder holder)
	{
		boolean result;

		if (((PathPattern)(element)).equalsName("a:cont"))
		{
			container = GradientStop2.create(element, holder);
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
		if (container != null)
		{
			container.release();
			container = null;
		}
	}
}
