package com.valroro.iphone;

import android.graphics.PointF;

/**
 * A point on a laid-out page.
 */
public class LayoutPoint extends PointF {

	public LayoutPoint(float x, float y) {
		super(x, y);
	}

	public static LayoutPoint of(float x, float y) {
		return new LayoutPoint(x, y);
	}

	/** Same as {@link #of(float, float)}. */
	public static LayoutPoint create(float x, float y) {
		return new LayoutPoint(x, y);
	}
}
