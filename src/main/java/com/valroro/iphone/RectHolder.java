package com.valroro.iphone;

/**
 * A mutable reference to a rectangle.
 */
public class RectHolder {
	private BoundedRect rect;

	public RectHolder(BoundedRect rect) {
		this.rect = rect;
	}

	public BoundedRect get() {
		return rect;
	}

	public void set(BoundedRect rect) {
		this.rect = rect;
	}
}
