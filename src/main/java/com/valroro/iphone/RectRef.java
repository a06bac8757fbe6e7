package com.valroro.iphone;

/**
 * A shared, replaceable reference to a layout area.
 */
public class RectRef {
	private BoundedRect rect;

	public RectRef(BoundedRect rect) {
		this.rect = rect;
	}

	public BoundedRect getRect() {
		return rect;
	}

	public void setRect(BoundedRect rect) {
		this.rect = rect;
	}
}
