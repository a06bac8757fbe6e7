package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * The <xdr:rowOff> element of a cell marker: its text is the offset of an anchor corner into its
 * row, in EMUs.
 */
class RowOffset extends DrawingElement {

	public RowOffset(Element element) {
		super(element);
	}

	/** Keeps the element's text as read; CellMarker takes one per corner field. */
	public static RowOffset read(Element element, StyleHolder styles) {
		RowOffset result = new RowOffset(element);
		result.parseFormula(styles);
		return result;
	}
}
