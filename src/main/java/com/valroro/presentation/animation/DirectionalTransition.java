/*
 * Computes where a view starts or ends when it slides in or out, from direction bits in the
 * transition flags, measured against the parent's size.
 */
package com.valroro.presentation.animation;

import android.view.View;

import com.valroro.iphone.FloatPoint;
import com.valroro.iphone.OffsetPoint;
import com.valroro.iphone.ScreenSize;

public class DirectionalTransition extends EffectAnimation {

	/**
	 * The distance is the parent's size, or the view's own size when there is no parent, times 1
	 * when isFull is true and 0.1 otherwise. Bits 1 and 4 move x, and bits 2 and 8 move y; a later
	 * bit wins on the same axis. Bit 0x8000 replaces both coordinates with half the scaled size.
	 * For example, with x=100, parent width 800, flags 1, isIn and isFull both true, x becomes 100
	 * - 800 = -700.
	 */
	FloatPoint computeOffset(View v, int flags, boolean isIn, boolean isFull) {
		OffsetPoint offset = new OffsetPoint(v.getX(), v.getY());
		View parent = (View) v.getParent();
		if (parent != null) {
			v = parent;
		}
		float n = isFull ? 1.0f : 0.1f;
		ScreenSize size = new ScreenSize(n * v.getWidth(), n * v.getHeight());
		float x = offset.x;
		float y = offset.y;
		if ((flags & 1) != 0) {
			x = (isIn ? offset.x - size.width : offset.x + size.width);
		}
		if ((flags & 2) != 0) {
			y = (isIn ? offset.y - size.height : offset.y + size.height);
		}
		if ((flags & 4) != 0) {
			x = (isIn ? offset.x + size.width : offset.x - size.width);
		}
		if ((flags & 8) != 0) {
			y = (isIn ? offset.y + size.height : offset.y - size.height);
		}
		if ((flags & 0x8000) != 0) {
			x = size.width / 2;
			y = size.height / 2;
		}
		return new FloatPoint(x, y);

	}

	FloatPoint computeDefaultOffset(View v, boolean isIn) {
		return computeOffset(v, getFlags(), isIn, true);
	}

	FloatPoint computeOffsetWith(View v, boolean isIn, boolean isFull) {
		return computeOffset(v, getFlags(), isIn, isFull);
	}
}
