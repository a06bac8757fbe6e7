package com.valroro.o2.formula;

import com.valroro.text.BoolHolder;

/**
 * The drawing container (0xF002) of a slide: its shape group and background shape are the slide
 * kinds (SlideShapeGroup, SlideShapeContainer), as ContainerNode makes the sheet kinds.
 */
class SlideDrawingContainer extends ContainerNode2 {

	public SlideDrawingContainer() {
		super();
	}

	@Override
	public ShapeGroup3 ensureFillStyle() {
		if (fillStyle == null)
			fillStyle = new SlideShapeGroup();
		return fillStyle;
	}

	@Override
	public EscherSpContainer ensureColorStyle() {
		if (colorStyle == null)
			colorStyle = new SlideShapeContainer();
		return colorStyle;
	}

	@Override
	public EscherSpContainer ensureColorStyleFor(BoolHolder create) {
		boolean created = colorStyle == null;
		ensureColorStyle();
		if (create != null)
			create.set(created);
		return colorStyle;
	}
}
