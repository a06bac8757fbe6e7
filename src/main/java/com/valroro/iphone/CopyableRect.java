/*
 * A rectangle built from left, top, width and height, with static factory and inset helpers and a
 * copy that returns the same subtype.
 */
package com.valroro.iphone;

public class CopyableRect extends ExtRectF {

	public CopyableRect() {
	}

	public CopyableRect(float x, float y, float width, float height) {
		super(x, y, width, height);
	}

	/**
	 * Converts any ExtRectF into a new CopyableRect by reading its edges and size; the source is
	 * not changed.
	 */
	public static CopyableRect fromRect(ExtRectF boundingBoxWrapper) {
		return new CopyableRect(boundingBoxWrapper.left,
				boundingBoxWrapper.top, boundingBoxWrapper.width(),
				boundingBoxWrapper.height());
	}

	public static CopyableRect inset(CopyableRect rect, float deltaX,
			float deltaY) {
		return create(rect.left + deltaX, rect.top + deltaY, rect.width()
				- (2 * deltaX), rect.height() - (2 * deltaY));
	}

	public static CopyableRect create(float x, float y, float width,
			float height) {
		return new CopyableRect(x, y, width, height);
	}

	public static CopyableRect empty2() {
		return new CopyableRect(0, 0, 0, 0);
	}

	/**
	 * Overrides the base copy so callers holding an ExtRectF still get a CopyableRect back.
	 */
	@Override
	public ExtRectF copy()
	{
		return copy2();
	}

	public CopyableRect copy2() {
		return new CopyableRect(this.left, this.top, width(),
				height());
	}

}
