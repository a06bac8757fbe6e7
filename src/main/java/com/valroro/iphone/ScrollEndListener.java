package com.valroro.iphone;

/**
 * Told by {@link FullScrollView} and {@link HorizScrollView} when their content scrolls and when
 * scrolling has come to rest.
 */
public interface ScrollEndListener {
	void onScroll();

	void onScrollEnd();
}
