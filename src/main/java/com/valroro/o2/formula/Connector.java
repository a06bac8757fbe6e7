package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The <xdr:cxnSp> child of a drawing anchor, a connection shape; its attributes and children are
 * kept for querying.
 */
class Connector extends DrawingElement {

	public Connector(Element element) {
		super(element);
	}

	public static Connector read(Element element, StyleHolder styles) {
		Connector result = new Connector(element);
		result.parse(styles);
		return result;
	}
}
