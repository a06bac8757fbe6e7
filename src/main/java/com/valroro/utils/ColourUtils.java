package com.valroro.utils;

/**
 * Converts between document colours, stored as 0xRRGGBB with no alpha (as in
 * {@code ParagraphStyle.color}), and the opaque 0xAARRGGBB colours that views and swatches use.
 */
public final class ColourUtils {

	/** Returns the opaque view colour for a document colour; any bits above RGB are ignored. */
	public static int toInt(int rgb) {
		return 0xFF000000 | (rgb & 0x00FFFFFF);
	}

	/** Returns the document colour for a view colour, dropping its alpha. */
	public static int fromInt(int argb) {
		return argb & 0x00FFFFFF;
	}

	private ColourUtils() {
	}
}
