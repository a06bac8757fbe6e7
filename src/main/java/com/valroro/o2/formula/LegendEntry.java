package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * One legend line of a chart: its text (a series or category name), the format its key is drawn
 * with, and flags for how the key looks (marker, line, or a filled box).
 */
class LegendEntry extends BaseValue
{
	public MutableString text;
	public ChartLineFormat format;
	public int markerFlags;

	public LegendEntry(MutableString text, ChartLineFormat format, int markerFlags)
	{
		this.text = text;
		this.format = format;
		this.markerFlags = markerFlags;
	}
}
