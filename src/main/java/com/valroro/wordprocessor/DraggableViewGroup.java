package com.valroro.wordprocessor;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Base of the ruler's handles (tab stops, indent markers): a view group that draws itself and
 * places the overlays it adds (drag guides) by calling layout on them directly.
 */
public class DraggableViewGroup extends ViewGroup {

	public DraggableViewGroup(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	/** Children are laid out where they were placed when added; nothing moves them here. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}
}
