package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The <xdr:grpSp> child of a drawing anchor, a group shape; its attributes and children are kept
 * for querying.
 */
class GroupShape2 extends DrawingElement {

	public GroupShape2(Element element) {
		super(element);
	}

	public static GroupShape2 read(Element element, StyleHolder styles) {
		GroupShape2 result = new GroupShape2(element);
		result.parse(styles);
		return result;
	}
}
