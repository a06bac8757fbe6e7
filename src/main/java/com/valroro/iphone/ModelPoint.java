package com.valroro.iphone;

import android.graphics.PointF;

/**
 * A point in shape model coordinates.
 */
public class ModelPoint extends PointF {

	public ModelPoint(float x, float y) {
		super(x, y);
	}

	public static ModelPoint of(float x, float y) {
		return new ModelPoint(x, y);
	}

	/** Same as {@link #of(float, float)}. */
	public static ModelPoint create(float x, float y) {
		return new ModelPoint(x, y);
	}
}
