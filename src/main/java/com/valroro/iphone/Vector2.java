package com.valroro.iphone;

import android.graphics.PointF;

/**
 * A two-component vector (x, y), used for offsets and positions in view units.
 */
public class Vector2 extends PointF {

	public Vector2(float x, float y) {
		super(x, y);
	}

	public static Vector2 create(float x, float y) {
		return new Vector2(x, y);
	}
}
