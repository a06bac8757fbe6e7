package com.valroro.iphone;

/**
 * A width and height in pixels.
 */
public class ScreenSize {
	public float width;
	public float height;

	public ScreenSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public static ScreenSize of(float width, float height) {
		return new ScreenSize(width, height);
	}

	/** Same as {@link #of(float, float)}. */
	public static ScreenSize make(float width, float height) {
		return new ScreenSize(width, height);
	}

	/** The size of a bitmap of the given pixel width and height. */
	public static ScreenSize fromBitmap(int width, int height) {
		return new ScreenSize(width, height);
	}
}
