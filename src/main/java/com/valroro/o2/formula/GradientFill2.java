/*
 * Lazily reads a gradient element into numeric fields and a list of stop objects, and compares two
 * such gradients. Every getter and isSameAs call load first. load runs once: it copies the bottom,
 * degree, left, right and top attributes as doubles, maps the type attribute to 0 or 1, and wraps
 * each child named stop as a TextHighlightState in stops. dispose releases the stops and then the
 * list.
 */
package com.valroro.o2.formula;

class GradientFill2 extends com.valroro.text.BaseValue {

	public com.valroro.datetime.Element node = null;

	public boolean loaded = false;

	public double bottom = 0.0;

	public double degree = 0.0;

	public double left = 0.0;

	public double right = 0.0;

	public double top = 0.0;

	public int type = 0;

	public com.valroro.text.NodeList stops = null;

	public GradientFill2(com.valroro.datetime.Element node)
	{
		this.node = node;
		loaded = false;
		bottom = 0.0;
		degree = 0.0;
		left = 0.0;
		right = 0.0;
		top = 0.0;
		type = 0;
		// load appends stops to this list, so getStops returns a list, possibly empty, until
		// dispose sets it to null.
		stops = com.valroro.datetime.ArchiveCodec.getDefaultState();
	}

	@Override
	public void dispose()
	{
		{
			com.valroro.datetime.ArchiveCodec.releaseChildren(stops);
			if (stops != null)
			{
				stops.release();
				stops = null;
			}
		}
	}

	public void load()
	{
		if (!loaded)
		{
			// Marked first so that repeated getters never append the same stop children again.
			loaded = true;
			{
				com.valroro.text.MutableString strval = node.getAttributeValue("bottom");
				// An absent attribute leaves the constructor's 0.0 in place; each attribute string
				// is released after its value is taken.
				if (strval != null) bottom = strval.toDouble();
				if (strval != null) strval.release();
			}
			{
				com.valroro.text.MutableString strval = node.getAttributeValue("degree");
				if (strval != null) degree = strval.toDouble();
				if (strval != null) strval.release();
			}
			{
				com.valroro.text.MutableString strval = node.getAttributeValue("left");
				if (strval != null) left = strval.toDouble();
				if (strval != null) strval.release();
			}
			{
				com.valroro.text.MutableString strval = node.getAttributeValue("right");
				if (strval != null) right = strval.toDouble();
				if (strval != null) strval.release();
			}
			{
				com.valroro.text.MutableString strval = node.getAttributeValue("top");
				if (strval != null) top = strval.toDouble();
				if (strval != null) strval.release();
			}
			{
				com.valroro.text.MutableString strval = node.getAttributeValue("type");
				// linear gives 0 and path gives 1; any other text, or no attribute at all, keeps
				// the default 0, the same as linear.
				if (strval != null)
					if (com.valroro.datetime.ArchiveCodec.equalsText(strval, "linear"))
						type = 0;
					else if (com.valroro.datetime.ArchiveCodec.equalsText(strval, "path"))
						type = 1;
				if (strval != null) strval.release();
			}
			{
				int n = 0;
				com.valroro.text.NodeList children = node.getChildren();
				n = com.valroro.datetime.ArchiveCodec.countItems(children);
				for (int i = 0; i < n; ++i)
				{
					com.valroro.datetime.Element child = (com.valroro.datetime.Element)com.valroro.datetime.ArchiveCodec.itemAt(children, i);
					if (child.equalsName("stop"))
					{
						com.valroro.datetime.Element stopsNode = child;
						{
							TextHighlightState stop = new TextHighlightState(stopsNode);
							com.valroro.datetime.ArchiveCodec.appendItem(stops, stop, false);
						}
					}
				}
			}
		}
	}

	public boolean isSameAs(GradientFill2 other)
	{
		// Only this side is loaded here; other is read through its getters, which load it on
		// demand.
		load();
		boolean result = other != null;
		if (result)
			result = bottom == other.getBottom() && degree == other.getDegree() && left == other.getLeft() && right == other.getRight() && top == other.getTop() && type == other.getType() && com.valroro.datetime.ArchiveCodec.countItems(stops) == com.valroro.datetime.ArchiveCodec.countItems(other.getStops());
		// Geometry, type and stop count are compared first. Then each stop of this gradient must
		// matchesStyle some stop in other, and order is not checked, so stops A,B against B,A
		// still match.
		if (result && com.valroro.datetime.ArchiveCodec.countItems(stops) > 0)
		{
			int stopCount = com.valroro.datetime.ArchiveCodec.countItems(stops);
			for (int index = 0; index < stopCount; ++index)
			{
				TextHighlightState stop = (TextHighlightState)com.valroro.datetime.ArchiveCodec.itemAt(stops, index);
				boolean found = false;
				int otherCount = com.valroro.datetime.ArchiveCodec.countItems(other.getStops());
				for (int i = 0; i < otherCount; ++i)
				{
					TextHighlightState current = (TextHighlightState)com.valroro.datetime.ArchiveCodec.itemAt(other.getStops(), i);
					if (stop.matchesStyle(current))
					{
						found = true;
						break;
					}
				}
				// One unmatched stop ends the comparison with false, without looking at the
				// remaining stops.
				if (!found)
					return false;
			}
		}
		return result;
	}

	public double getBottom() {load(); return bottom;}
	public double getDegree() {load(); return degree;}
	public double getLeft() {load(); return left;}
	public double getRight() {load(); return right;}
	public double getTop() {load(); return top;}
	public int getType() {load(); return type;}
	public com.valroro.text.ArrayValue getStops() {load(); return stops;}
}
