package com.valroro.o2.formula;

/**
 * A shape group (0xF003) of a slide drawing: its entries are ShapeStyleNode, which make the slide
 * shape containers and nested slide groups, as ShapeGroup2 does for sheet drawings.
 */
class SlideShapeGroup extends ShapeGroup3 {

	public SlideShapeGroup() {
		super();
	}

	@Override
	public ShapeStyle createChild() {
		return new ShapeStyleNode();
	}
}
