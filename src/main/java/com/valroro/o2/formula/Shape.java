package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The <xdr:sp> child of a drawing anchor, a shape; its attributes and children are kept for
 * querying.
 */
class Shape extends DrawingElement {

	public Shape(Element element) {
		super(element);
	}

	public static Shape read(Element element, StyleHolder styles) {
		Shape result = new Shape(element);
		result.parse(styles);
		return result;
	}
}
