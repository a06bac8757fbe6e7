package com.valroro.text;

/**
 * A run of characters in an {@link AttributedString}: its first offset and its length.
 */
public final class TextSpan {
	public final int start;
	public final int length;

	private TextSpan(int start, int length) {
		this.start = start;
		this.length = length;
	}

	public static TextSpan of(int start, int length) {
		return new TextSpan(start, length);
	}
}
