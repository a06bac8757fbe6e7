package com.valroro.layout;

/**
 * A span of text: start offset and length.
 */
public class Range {
	public int start;
	public int length;

	public Range(int start, int length) {
		this.start = start;
		this.length = length;
	}

	public static Range of(int start, int length) {
		return new Range(start, length);
	}

	public static Range create(int start, int length) {
		return new Range(start, length);
	}
}
