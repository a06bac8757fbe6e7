package com.valroro.iphone;

import android.graphics.PointF;

/**
 * A point in document coordinates (points).
 */
public class DocumentPoint extends PointF {

	public DocumentPoint(float x, float y) {
		super(x, y);
	}

	public static DocumentPoint of(float x, float y) {
		return new DocumentPoint(x, y);
	}

	/** Same as {@link #of(float, float)}. */
	public static DocumentPoint create(float x, float y) {
		return new DocumentPoint(x, y);
	}

	/** Same as {@link #of(float, float)}, for values computed in double. */
	public static DocumentPoint create(double x, double y) {
		return new DocumentPoint((float) x, (float) y);
	}
}
