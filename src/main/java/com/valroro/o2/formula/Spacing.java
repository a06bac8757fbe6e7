package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/** The margins of a cell's content (see ElementBundle): left, top, right and bottom. */
public class Spacing extends BaseValue {
	protected double left;
	protected double top;
	protected double right;
	protected double bottom;

	public Spacing() {
		this.left = 0.0;
		this.top = 0.0;
		this.right = 0.0;
		this.bottom = 0.0;
	}

	/**
	 * Copies this spacing's margins into other; other is the target and this spacing is left
	 * unchanged.
	 */
	public void copyFrom(Spacing other) {
		other.left = this.left;
		other.top = this.top;
		other.right = this.right;
		other.bottom = this.bottom;
	}
}
