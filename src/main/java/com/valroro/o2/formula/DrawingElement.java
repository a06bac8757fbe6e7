package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Base of the drawing-anchor elements (xdr: anchors, transforms, shape properties and styles).
 */
public class DrawingElement extends SeriesParser {

	public DrawingElement(Element element) {
		super(element);
	}
}
