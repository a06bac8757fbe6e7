/*
 * Parses one corner marker of a drawing anchor. read scans the element's children and hands each
 * col, colOff, row and rowOff child to its own reader with the shared styles. dispose releases
 * whatever was parsed and resets each field to null.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class CellMarker extends DrawingElement {
	// Cell position of one corner of an anchor
	// <xdr:col>
	public ColumnIndex column = null;
	// <xdr:colOff>
	public ColumnOffset columnOffset = null;
	// <xdr:row>
	public RowIndex row = null;
	// <xdr:rowOff>
	public RowOffset rowOffset = null;

	public CellMarker(final Element element) {
		super(element);
		column = null;
		columnOffset = null;
		row = null;
		rowOffset = null;
	}

	public static CellMarker read(final Element element, final StyleHolder styles) {
		CellMarker result = new CellMarker(element);
		final NodeList children = element.getChildren();
		// Unknown children are ignored, and a missing child leaves its field null; if a name
		// repeats, the later child's value replaces the earlier one.
		for (int count = ArchiveCodec.countItems((ArrayValue) children), index = 0; index < count; index++) {
			final Element child = (Element) ArchiveCodec.itemAt2(children, index);
			if (((PathPattern) child).equalsName("xdr:col")) {
				result.column = ColumnIndex.read(child, styles);
			} else if (((PathPattern) child).equalsName("xdr:colOff")) {
				result.columnOffset = ColumnOffset.read(child, styles);
			} else if (((PathPattern) child).equalsName("xdr:row")) {
				result.row = RowIndex.read(child, styles);
			} else if (((PathPattern) child).equalsName("xdr:rowOff")) {
				result.rowOffset = RowOffset.read(child, styles);
			}
		}
		return result;
	}

	@Override
	public void dispose() {
		// The null checks let dispose run on a partly filled marker, and nulling each field makes
		// a second call do nothing.
		if (column != null) {
			column.release();
			column = null;
		}
		if (columnOffset != null) {
			columnOffset.release();
			columnOffset = null;
		}
		if (row != null) {
			row.release();
			row = null;
		}
		if (rowOffset != null) {
			rowOffset.release();
			rowOffset = null;
		}
	}
}
