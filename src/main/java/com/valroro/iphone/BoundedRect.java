/*
 * A rectangle type built from left, top, width and height, with static helpers that return new
 * instances rather than changing their arguments, and a copy that keeps the subtype.
 */
package com.valroro.iphone;

import android.graphics.RectF;

public class BoundedRect extends ExtRectF {

	public BoundedRect() {
	}

	public BoundedRect(float x, float y, float width, float height) {
		super(x, y, width, height);
	}

	public BoundedRect(RectF r) {
		super(r);
	}

	/**
	 * Each edge moves inward by its delta, so the size shrinks by twice each delta: left 10 and
	 * width 100 with deltaX 5 give left 15 and width 90. Negative deltas grow the rectangle.
	 */
	public static BoundedRect inset(BoundedRect rect, float deltaX,
			float deltaY) {
		return create(rect.left + deltaX, rect.top + deltaY, rect.width()
				- (2 * deltaX), rect.height() - (2 * deltaY));
	}

	public static BoundedRect union(BoundedRect rectA, BoundedRect rectB) {
		float left = GraphicsUtils.minFloat(rectA.left, rectB.left);
		float top = GraphicsUtils.minFloat(rectA.top, rectB.top);
		return new BoundedRect(left, top,
				GraphicsUtils.maxFloat(rectA.right, rectB.right) - left,
				GraphicsUtils.maxFloat(rectA.bottom, rectB.bottom) - top);
	}

	public static BoundedRect create(float x, float y, float width,
			float height) {
		return new BoundedRect(x, y, width, height);
	}

	public static BoundedRect empty3() {
		return create(0, 0, 0, 0);
	}

	
	/**
	 * Overrides the base copy so callers holding an ExtRectF still get a BoundedRect back.
	 */
	@Override
	public ExtRectF copy()
	{
		return copy3();
	}

	
	public BoundedRect copy3() {
		return new BoundedRect(this.left, this.top, width(), height());
	}

	public DocumentPoint topLeft() {
		return new DocumentPoint(this.left, this.top);
	}
	
}
