package com.valroro.iphone;

import android.graphics.RectF;

/**
 * A rectangle in inches, made from its origin and size.
 */
public class BoundsRect extends RectF {

	public BoundsRect(float x, float y, float width, float height) {
		super(x, y, x + width, y + height);
	}

	public static BoundsRect create(float x, float y, float width, float height) {
		return new BoundsRect(x, y, width, height);
	}

	/** Same as {@link #create(float, float, float, float)}. */
	public static BoundsRect fromSize(float x, float y, float width, float height) {
		return new BoundsRect(x, y, width, height);
	}
}
