/*
 * Builds a ChartSpace from the c:chartSpace root in one pass over its children, parsing each known
 * child into its own field through the matching parser and handing the rest to parseChildElement.
 * After the loop, parse makes sure spPr is never null, so readers of the chart-area fill need no
 * null check. onRelease releases every parsed field, including a default spPr made here, and nulls
 * it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * The root of a chart part (c:chartSpace): the 1904 date system flag, language, rounded corners,
 * the built-in style, the colour map override, pivot source and protection, the chart itself, the
 * shape and text properties of the chart area, the embedded workbook link, print settings and user
 * shapes. mc:AlternateContent (the c14:style choice) is left in the source element, where the
 * styling reads it.
 * A repeated single child overwrites the earlier one; other children go to parseChildElement.
 */
class ChartSpace extends EmptyElement {
	/**
	 * Fields stay null when their element is absent, except spPr, which parse fills with an empty
	 * default.
	 */
	public BooleanProperty date1904 = null;
	public PlainElement lang = null;
	public BooleanProperty roundedCorners = null;
	public PlainElement style = null;
	public PlainElement clrMapOvr = null;
	public PlainElement pivotSource = null;
	public PlainElement protection = null;
	/**
	 * Holds the c:chart element as parsed by SeriesInfo; null when the part has none.
	 */
	public SeriesInfo chart = null;
	public ShapeProperties3 spPr = null;
	public TextBody5 txPr = null;
	public PlainElement externalData = null;
	public PlainElement printSettings = null;
	public PlainElement userShapes = null;
	public ChartExtLst extLst = null;

	public ChartSpace(Element element) {
		super(element);
	}

	/**
	 * styleHolder passes unchanged to every child parser; a repeated child overwrites its field,
	 * so two c:lang children leave only the second.
	 */
	public static ChartSpace parse(Element element, StyleHolder styleHolder) {
		ChartSpace result = new ChartSpace(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			// The names are tried top to bottom for each child, and at most one branch runs per
			// child.
			if (((PathPattern) child).equalsName("c:date1904")) {
				result.date1904 = BooleanProperty.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:lang")) {
				result.lang = PlainElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:roundedCorners")) {
				result.roundedCorners = BooleanProperty.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:style")) {
				result.style = PlainElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:clrMapOvr")) {
				result.clrMapOvr = PlainElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:pivotSource")) {
				result.pivotSource = PlainElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:protection")) {
				result.protection = PlainElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:chart")) {
				result.chart = SeriesInfo.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:spPr")) {
				result.spPr = ShapeProperties3.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:txPr")) {
				result.txPr = TextBody5.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:externalData")) {
				result.externalData = PlainElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:printSettings")) {
				result.printSettings = PlainElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:userShapes")) {
				result.userShapes = PlainElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:extLst")) {
				result.extLst = ChartExtLst.parse(child, styleHolder);
			} else {
				// mc:AlternateContent is not matched above, so it too reaches parseChildElement;
				// the handler's return value is ignored.
				result.parseChildElement(child, styleHolder);
			}
		}
		// without c:spPr the chart area has empty shape properties (ShapeBuilder.applyChartSpaceFill reads them)
		if (result.spPr == null)
			result.spPr = new ShapeProperties3(null);
		return result;
	}

	@Override
	public void onRelease() {
		// Each field is released once and set to null, so calling onRelease twice releases nothing
		// the second time.
		if (date1904 != null) {
			date1904.release();
			date1904 = null;
		}
		if (lang != null) {
			lang.release();
			lang = null;
		}
		if (roundedCorners != null) {
			roundedCorners.release();
			roundedCorners = null;
		}
		if (style != null) {
			style.release();
			style = null;
		}
		if (clrMapOvr != null) {
			clrMapOvr.release();
			clrMapOvr = null;
		}
		if (pivotSource != null) {
			pivotSource.release();
			pivotSource = null;
		}
		if (protection != null) {
			protection.release();
			protection = null;
		}
		if (chart != null) {
			chart.release();
			chart = null;
		}
		// After parse, spPr is non-null whether read or the empty default, so this branch runs for
		// every parsed ChartSpace until its first release.
		if (spPr != null) {
			spPr.release();
			spPr = null;
		}
		if (txPr != null) {
			txPr.release();
			txPr = null;
		}
		if (externalData != null) {
			externalData.release();
			externalData = null;
		}
		if (printSettings != null) {
			printSettings.release();
			printSettings = null;
		}
		if (userShapes != null) {
			userShapes.release();
			userShapes = null;
		}
		if (extLst != null) {
			extLst.release();
			extLst = null;
		}
	}
}
