package com.valroro.o2.formula;

/**
 * Adds nothing to ShapeContainer. dispose has nothing of its own to release.
 */
class PlaceholderNode2 extends ShapeContainer {

	public PlaceholderNode2() {
	}

	public @Override void dispose() {
	}
}
