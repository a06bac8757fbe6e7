package com.valroro.layout;

/**
 * Measure options that carry the range a measurement fitted.
 */
public class RangeHolder extends MeasureOptions {
	public final Range range;

	public RangeHolder(Range range) {
		this.range = range;
	}
}
