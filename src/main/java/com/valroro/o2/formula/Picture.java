package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The <xdr:pic> child of a drawing anchor, a picture; its attributes and children are kept for
 * querying.
 */
class Picture extends DrawingElement {

	public Picture(Element element) {
		super(element);
	}

	public static Picture read(Element element, StyleHolder styles) {
		Picture result = new Picture(element);
		result.parse(styles);
		return result;
	}
}
