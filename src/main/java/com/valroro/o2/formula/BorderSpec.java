package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class BorderSpec extends BaseValue {
	protected LayoutEnums.WidthMode width;
	protected double top;
	protected double bottom;

	public BorderSpec() {
		this.width = LayoutEnums.WidthMode._dtp_width_none;
		this.top = 0.0;
		this.bottom = 0.0;
	}

	public LayoutEnums.WidthMode getWidth() {
		return this.width;
	}

	public void setTop(double top) {
		this.top = top;
	}

	public void setWidth(LayoutEnums.WidthMode width) {
		this.width = width;
	}

	/**
	 * Copies this spec's width, top and bottom into other; other is the target and this spec is
	 * left unchanged.
	 */
	public void copyFrom(BorderSpec other) {
    other.setWidth(this.getWidth());
		other.setTop(this.getTop());
		other.setBottom(this.getBottom());
	}

	public double getTop() {
		return this.top;
	}

	public void setBottom(double bottom) {
		this.bottom = bottom;
	}

	public double getBottom() {
		return this.bottom;
	}

	/** The width in inches (top holds it for an inches width, see PreferredWidth). */
	public double getInches() {
		return this.top;
	}

	/** The width in percent (bottom holds it for a percentage width). */
	public double getPercentage() {
		return this.bottom;
	}

	public LayoutEnums.WidthType getWidthType() {
		return LayoutEnums.WidthType.valueOf(this.width.name());
	}

	@Override
	public void dispose() {}
}
