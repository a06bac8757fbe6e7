package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * How a data bar is drawn: the fill and border colours of a positive bar and of a negative bar,
 * the axis colour and the axis position (0..1 across the cell), whether the fill is a gradient
 * and whether the cell's value is shown beside the bar. DataBarRule3 builds one for positive and,
 * without an axis, one for negative values; DataBarRenderer hands the right one to the cell.
 * Colours may be null where the rule names none; the bar keeps its own references.
 */
class DataBar extends BaseValue
{
	protected ColorValue fillColor = null;
	protected ColorValue borderColor = null;
	protected ColorValue negativeFillColor = null;
	protected ColorValue negativeBorderColor = null;
	protected ColorValue axisColor = null;
	protected double axisPosition = 0.0;
	protected boolean gradient = true;
	protected boolean showValue = true;

	public DataBar(ColorValue fillColor, ColorValue borderColor, ColorValue negativeFillColor,
			ColorValue negativeBorderColor, ColorValue axisColor, double axisPosition, boolean gradient,
			boolean showValue)
	{
		this.fillColor = retained(fillColor);
		this.borderColor = retained(borderColor);
		this.negativeFillColor = retained(negativeFillColor);
		this.negativeBorderColor = retained(negativeBorderColor);
		this.axisColor = retained(axisColor);
		this.axisPosition = axisPosition;
		this.gradient = gradient;
		this.showValue = showValue;
	}

	private static ColorValue retained(ColorValue color)
	{
		return color != null ? (ColorValue) color.retain() : null;
	}

	public ColorValue getFillColor()
	{
		return fillColor;
	}

	public ColorValue getBorderColor()
	{
		return borderColor;
	}

	public ColorValue getNegativeFillColor()
	{
		return negativeFillColor;
	}

	public ColorValue getNegativeBorderColor()
	{
		return negativeBorderColor;
	}

	public ColorValue getAxisColor()
	{
		return axisColor;
	}

	public double getAxisPosition()
	{
		return axisPosition;
	}

	public boolean isGradient()
	{
		return gradient;
	}

	public boolean isShowValue()
	{
		return showValue;
	}

	@Override
	public void releaseMembers()
	{
		if (fillColor != null) {
			fillColor.release();
			fillColor = null;
		}
		if (borderColor != null) {
			borderColor.release();
			borderColor = null;
		}
		if (negativeFillColor != null) {
			negativeFillColor.release();
			negativeFillColor = null;
		}
		if (negativeBorderColor != null) {
			negativeBorderColor.release();
			negativeBorderColor = null;
		}
		if (axisColor != null) {
			axisColor.release();
			axisColor = null;
		}
	}
}
