package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The <xdr:colOff> element of a cell marker: its text is the offset of an anchor corner into its
 * column, in EMUs.
 */
class ColumnOffset extends DrawingElement {

	public ColumnOffset(Element element) {
		super(element);
	}

	/** Keeps the element's text as read; CellMarker takes one per corner field. */
	public static ColumnOffset read(Element element, StyleHolder styles) {
		ColumnOffset result = new ColumnOffset(element);
		result.parseFormula(styles);
		return result;
	}
}
