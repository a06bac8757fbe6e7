package com.valroro.iphone;

import android.graphics.PointF;

/**
 * Where a bubble menu or the insertion point is placed, in view pixels.
 */
public class BubblePosition extends PointF {

	public BubblePosition(float x, float y) {
		super(x, y);
	}

	public static BubblePosition of(float x, float y) {
		return new BubblePosition(x, y);
	}

	/** Same as {@link #of(float, float)}. */
	public static BubblePosition create(float x, float y) {
		return new BubblePosition(x, y);
	}

	/** Same as {@link #of(float, float)}. */
	public static BubblePosition make(float x, float y) {
		return new BubblePosition(x, y);
	}

	/** Same as {@link #of(float, float)}. */
	public static BubblePosition at(float x, float y) {
		return new BubblePosition(x, y);
	}

	/** Same as {@link #of(float, float)}. */
	public static BubblePosition fromPoint(float x, float y) {
		return new BubblePosition(x, y);
	}

	/** Same as {@link #of(float, float)}. */
	public static BubblePosition locate(float x, float y) {
		return new BubblePosition(x, y);
	}

	/** Returns the position as an {@link OffsetPoint}, the point a bubble menu is shown at. */
	public OffsetPoint toOffsetPoint() {
		return OffsetPoint.of(x, y);
	}

	/** Same as {@link #toOffsetPoint()}. */
	public OffsetPoint toPoint() {
		return toOffsetPoint();
	}

	/** Same as {@link #toOffsetPoint()}. */
	public OffsetPoint getAnchor() {
		return toOffsetPoint();
	}
}
