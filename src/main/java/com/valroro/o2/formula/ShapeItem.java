package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * An item a slide or a slide container holds: a slide, a layout, a master or a shape. The
 * presentation names an item by these two strings and falls back to its defaults when they are
 * empty.
 */
public interface ShapeItem
{
	MutableString getName();

	MutableString getTitle();
}
