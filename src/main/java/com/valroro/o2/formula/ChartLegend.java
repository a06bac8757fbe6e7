/*
 * Builds a ChartLegend from c:legend in one pass over its children, parsing each known child into
 * a field and gathering every c:legendEntry into a list; onRelease frees the parsed objects and
 * then the list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * The chart legend (c:legend): its position (b, t, l, r or tr), the legend entries that hide or
 * restyle one entry, the manual layout, whether it overlaps the plot area, and its shape and text
 * properties.
 * A repeated single child overwrites the earlier one; other children go to parseChildElement.
 */
class ChartLegend extends EmptyElement {
	public PlainElement legendPos = null;
	public NodeList legendEntries = null;
	public ChartLayout layout = null;
	public BooleanProperty overlay = null;
	public ShapeProperties3 spPr = null;
	public TextBody5 txPr = null;
	public ChartExtLst extLst = null;

	public ChartLegend(Element element) {
		super(element);
		// The entry list is set up front so parse can append to it and onRelease can release it
		// even when the legend has no entries.
		legendEntries = ArchiveCodec.getDefaultState();
	}

	/**
	 * styleHolder is passed unchanged to each child parser; legendEntries keeps document order,
	 * e.g. entries at child positions 2 and 5 become items 0 and 1.
	 */
	public static ChartLegend parse(Element element, StyleHolder styleHolder) {
		ChartLegend result = new ChartLegend(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			if (((PathPattern) child).equalsName("c:legendPos")) {
				result.legendPos = PlainElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:legendEntry")) {
				// Unlike the single children, each entry is appended rather than stored, so every
				// c:legendEntry is kept.
				ArchiveCodec.appendItem(result.legendEntries, PlainElement.parse(child, styleHolder), false);
			} else if (((PathPattern) child).equalsName("c:layout")) {
				result.layout = ChartLayout.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:overlay")) {
				result.overlay = BooleanProperty.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:spPr")) {
				result.spPr = ShapeProperties3.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:txPr")) {
				result.txPr = TextBody5.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:extLst")) {
				result.extLst = ChartExtLst.parse(child, styleHolder);
			} else {
				result.parseChildElement(child, styleHolder);
			}
		}
		return result;
	}

	@Override
	public void onRelease() {
		if (legendPos != null) {
			legendPos.release();
			legendPos = null;
		}
		// Each entry is released first, then the list itself, and the field is nulled so a
		// repeated release skips it.
		ArchiveCodec.releaseChildren(legendEntries);
		if (legendEntries != null) {
			legendEntries.release();
			legendEntries = null;
		}
		if (layout != null) {
			layout.release();
			layout = null;
		}
		if (overlay != null) {
			overlay.release();
			overlay = null;
		}
		if (spPr != null) {
			spPr.release();
			spPr = null;
		}
		if (txPr != null) {
			txPr.release();
			txPr = null;
		}
		if (extLst != null) {
			extLst.release();
			extLst = null;
		}
	}
}
