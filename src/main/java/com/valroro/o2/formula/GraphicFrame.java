package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The <xdr:graphicFrame> child of a drawing anchor, a graphic frame (chart or diagram); its
 * attributes and children are kept for querying.
 */
class GraphicFrame extends DrawingElement {

	public GraphicFrame(Element element) {
		super(element);
	}

	public static GraphicFrame read(Element element, StyleHolder styles) {
		GraphicFrame result = new GraphicFrame(element);
		result.parse(styles);
		return result;
	}
}
