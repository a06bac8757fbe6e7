package com.valroro.iphone;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * A point in view coordinates (pixels, as floats). {@link PointF} gives the public {@code x}, {@code y}
 * fields and {@code offset(dx, dy)}.
 */
public class OffsetPoint extends PointF {

	public OffsetPoint(float x, float y) {
		super(x, y);
	}

	public static OffsetPoint of(float x, float y) {
		return new OffsetPoint(x, y);
	}

	/** Same as {@link #of(float, float)}. */
	public static OffsetPoint create(float x, float y) {
		return new OffsetPoint(x, y);
	}

	/** Same as {@link #of(float, float)}. */
	public static OffsetPoint make(float x, float y) {
		return new OffsetPoint(x, y);
	}

	/** Returns the point with both coordinates rounded to the nearest pixel. */
	public Point toPoint() {
		return new Point(Math.round(x), Math.round(y));
	}
}
