/*
 * Extends Transform2D2 with two more children. "a:chExt" becomes childExtent and "a:chOff" becomes
 * childOffset, and any other child is passed to Transform2D2, which handles "a:ext" and "a:off".
 * releaseFields frees only the two children declared here.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

class GroupTransform extends Transform2D2
{
	public ChildExtent childExtent;

	public ChildOffset childOffset;

	public GroupTransform(Element root)
	{
		super(root);

		childExtent = null;

		childOffset = null;
	}

	public static GroupTransform create(
		Element root,
		StyleHolder holder)
	{
		GroupTransform node = new GroupTransform(root);
		node.parse(holder);
		return node;
	}

	@Override
	public boolean parseChildElement(
		Element element,
		StyleHolder holder)
	{
		// result stays true for the two names matched here; otherwise it is whatever
		// Transform2D2.parseChildElement returns.
		boolean result = true;

		if (((PathPattern)(element)).equalsName("a:chExt"))
		{
			childExtent = ChildExtent.create(
				element,
				holder);
		}
		else if (((PathPattern)(element)).equalsName("a:chOff"))
		{
			childOffset = ChildOffset.create(
				element,
				holder);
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
		if (childExtent != null)
		{
			childExtent.release();
			childExtent = null;
		}

		if (childOffset != null)
		{
			childOffset.release();
			childOffset = null;
		}
	}
}
