package com.valroro.o2.formula;

/**
 * Adds the owner to ShapeContainer. dispose has nothing of its own to release.
 */
class PlaceholderNode2 extends ShapeContainer {

	// The node that created this one: the renderer for a converter node, the converter for a renderer.
	public ShapeContainer owner;

	public PlaceholderNode2() {
	}

	public @Override void dispose() {
	}
}
