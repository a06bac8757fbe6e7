package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The <xdr:contentPart> child of a drawing anchor, a content part reference; its attributes and
 * children are kept for querying.
 */
class ContentPart extends DrawingElement {

	public ContentPart(Element element) {
		super(element);
	}

	public static ContentPart read(Element element, StyleHolder styles) {
		ContentPart result = new ContentPart(element);
		result.parse(styles);
		return result;
	}
}
