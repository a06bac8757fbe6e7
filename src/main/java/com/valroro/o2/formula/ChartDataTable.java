/*
 * Builds a ChartDataTable from a c:dTable element in one pass over its children, storing each
 * recognised child as a parsed object in its own field; onRelease later frees each of those
 * objects and clears the field.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * The data table drawn under a chart's plot area (c:dTable): whether its horizontal, vertical and
 * outline borders show, whether legend keys show beside the series names, and its shape and text
 * properties. Other children go to parseChildElement.
 */
class ChartDataTable extends EmptyElement {
	public BooleanProperty showHorzBorder = null;
	public BooleanProperty showVertBorder = null;
	public BooleanProperty showOutline = null;
	public BooleanProperty showKeys = null;
	public ShapeProperties3 spPr = null;
	public TextBody5 txPr = null;
	public ChartExtLst extLst = null;

	public ChartDataTable(Element element) {
		super(element);
	}

	/**
	 * The styleHolder is passed unchanged to every child parser, and the element's children are
	 * read at once, so element must not be null.
	 */
	public static ChartDataTable parse(Element element, StyleHolder styleHolder) {
		ChartDataTable result = new ChartDataTable(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			// Each child is tried against the names top to bottom and at most one branch runs; a
			// repeated child overwrites its field, so only the last one is kept.
			if (((PathPattern) child).equalsName("c:showHorzBorder")) {
				result.showHorzBorder = BooleanProperty.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:showVertBorder")) {
				result.showVertBorder = BooleanProperty.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:showOutline")) {
				result.showOutline = BooleanProperty.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:showKeys")) {
				result.showKeys = BooleanProperty.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:spPr")) {
				result.spPr = ShapeProperties3.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:txPr")) {
				result.txPr = TextBody5.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:extLst")) {
				result.extLst = ChartExtLst.parse(child, styleHolder);
			} else {
				// The return value of parseChildElement is ignored, so an unhandled child never
				// stops the loop.
				result.parseChildElement(child, styleHolder);
			}
		}
		return result;
	}

	/**
	 * Each field is released and set to null, so a second call finds every field null and releases
	 * nothing more here.
	 */
	@Override
	public void onRelease() {
		if (showHorzBorder != null) {
			showHorzBorder.release();
			showHorzBorder = null;
		}
		if (showVertBorder != null) {
			showVertBorder.release();
			showVertBorder = null;
		}
		if (showOutline != null) {
			showOutline.release();
			showOutline = null;
		}
		if (showKeys != null) {
			showKeys.release();
			showKeys = null;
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
