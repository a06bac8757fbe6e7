package com.valroro.iphone;

/**
 * A point in inches, as doubles.
 */
public class DoublePoint {
	public double x;
	public double y;

	public DoublePoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public static DoublePoint create(double x, double y) {
		return new DoublePoint(x, y);
	}
}
