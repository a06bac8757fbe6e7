package com.valroro.iphone;

import android.graphics.RectF;

import com.valroro.o2.formula.LayoutEnums;

/**
 * The rectangle text is laid out in (a page column, a text box, a table cell), in points, with the
 * horizontal position of the frame that holds it; a positioned frame aligns its paragraphs to it.
 */
public class LayoutFrame extends RectF {
	private final LayoutEnums.HorizontalPosition horizontalPosition;

	public LayoutFrame(float left, float top, float right, float bottom, LayoutEnums.HorizontalPosition horizontalPosition) {
		super(left, top, right, bottom);
		this.horizontalPosition = horizontalPosition;
	}

	public LayoutEnums.HorizontalPosition getHorizontalPosition() {
		return horizontalPosition;
	}
}
