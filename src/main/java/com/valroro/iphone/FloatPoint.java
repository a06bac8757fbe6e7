package com.valroro.iphone;

import android.graphics.PointF;

/**
 * A point used by the slide transitions.
 */
public class FloatPoint extends PointF {

	public FloatPoint(float x, float y) {
		super(x, y);
	}

	public static FloatPoint of(float x, float y) {
		return new FloatPoint(x, y);
	}

	/** Same as {@link #of(float, float)}. */
	public static FloatPoint create(float x, float y) {
		return new FloatPoint(x, y);
	}
}
