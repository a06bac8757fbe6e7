package com.valroro.iphone;

import android.graphics.Point;

/**
 * Told by a {@link FullScrollView} about pinch zooming and scrolling of its content. The document
 * views implement it; each overrides the calls it acts on.
 */
public interface ScrollAwareListener {

	/** The scale the content shows when a pinch starts. */
	float getScaleFactorForZooming();

	/** A pinch zoom has started. */
	default void onScrollStarted(FullScrollView view) {
	}

	/** The pinch scale changed to scale. */
	default void onScaleChanged(FullScrollView view, float scale) {
	}

	/** The pinch ended at scale. */
	default void onScaleEnded(FullScrollView view, float scale) {
	}

	/** The content scrolled from (oldLeft, oldTop) to (left, top). */
	default void onContentScrolled(int left, int top, int oldLeft, int oldTop) {
	}

	/** The horizontal scroll offset changed to offset. */
	default void onHorizontalScroll(FullScrollView view, float offset) {
	}

	/** The vertical scroll offset changed to offset. */
	default void onVerticalScroll(FullScrollView view, float offset) {
	}

	/** The scroll view's position and content were reset. */
	default void onScrollViewReset(FullScrollView view) {
	}

	/** The content's left offset changed to newLeftOffset. */
	default void onLeftOffsetChanged(double newLeftOffset) {
	}

	/** The content offset changed to offset. */
	default void onContentOffsetChanged(Point offset) {
	}

	/** A pan or pinch gesture with pointerCount pointers ended. */
	default void onGestureEnded(boolean isPanInteraction, int pointerCount) {
	}
}
