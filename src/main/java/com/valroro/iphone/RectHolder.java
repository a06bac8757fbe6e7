package com.valroro.iphone;

/**
 * A mutable reference to a rectangle: the layout area the text layout passes down, under the
 * get/set names; the table layout reads the same reference as a RectRef.
 */
public class RectHolder extends RectRef {

	public RectHolder(BoundedRect rect) {
		super(rect);
	}

	public BoundedRect get() {
		return getRect();
	}

	public void set(BoundedRect rect) {
		setRect(rect);
	}
}
