/*
 * Pairs a CellRecord3 key with a BoundedRect, and can resize the LayoutLine in owner by rebuilding
 * that line's bounds with a new width.
 */
package com.valroro.wordprocessor;

import com.valroro.iphone.BoundedRect;
import com.valroro.o2.formula.CellRecord3;

public class FrameHolder {
	public LayoutLine owner;
	CellRecord3 key;
	BoundedRect bounds;

	public FrameHolder() {

	}

	public FrameHolder(CellRecord3 key, BoundedRect bounds) {
		this.key = key;
		this.bounds = bounds;
	}

	BoundedRect getBounds() {
		return bounds;
	}

	/**
	 * owner must be set before this is called; the new bounds keep the owner's left, top and
	 * height.
	 */
	void setWidth(float width) {
		BoundedRect ownerbounds = owner.bounds;
		BoundedRect headerBounds = BoundedRect.create(ownerbounds.left, ownerbounds.top, width,
				ownerbounds.height());
		owner.setBounds(headerBounds);
	}
}
