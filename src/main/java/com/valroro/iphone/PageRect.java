package com.valroro.iphone;

import android.graphics.RectF;

/**
 * The frame of a page (or a page spread) in document coordinates.
 */
public class PageRect extends RectF {

	public PageRect(float left, float top, float right, float bottom) {
		super(left, top, right, bottom);
	}

	public PageRect(RectF r) {
		super(r);
	}
}
