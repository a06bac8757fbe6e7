package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The <xdr:col> element of a cell marker: its text is the zero-based column of an anchor corner.
 */
class ColumnIndex extends DrawingElement {

	public ColumnIndex(Element element) {
		super(element);
	}

	/** Keeps the element's text as read; CellMarker takes one per corner field. */
	public static ColumnIndex read(Element element, StyleHolder styles) {
		ColumnIndex result = new ColumnIndex(element);
		result.parseFormula(styles);
		return result;
	}
}
