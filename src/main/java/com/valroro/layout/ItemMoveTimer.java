package com.valroro.layout;

/**
 * A paragraph's line spacing rule with its amount; proportional rules scale both line extents.
 */
public class ItemMoveTimer {
	public LineSpacingRule type;
	public float amount;
	public boolean proportional;

	public ItemMoveTimer(LineSpacingRule type, float amount, boolean proportional) {
		this.type = type;
		this.amount = amount;
		this.proportional = proportional;
	}
}
