package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The <xdr:row> element of a cell marker: its text is the zero-based row of an anchor corner.
 */
class RowIndex extends DrawingElement {

	public RowIndex(Element element) {
		super(element);
	}

	/** Keeps the element's text as read; CellMarker takes one per corner field. */
	public static RowIndex read(Element element, StyleHolder styles) {
		RowIndex result = new RowIndex(element);
		result.parseFormula(styles);
		return result;
	}
}
