/*
 * Builds a bar chart group from its XML element in one pass over the children, dispatching each
 * one on its qualified name. Single settings are stored in fields, while series, series lines and
 * axis ids are collected in lists. For example, children c:ser, c:ser, c:axId, c:axId yield two
 * series and two axis ids in that order. Any child that matches no name falls to
 * parseChildElement. onRelease frees the bar direction, gap width, overlap and the series-line
 * entries.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Bar or column chart group (c:barChart): bar direction, gap width, overlap and series lines. Single children fill
 * fields (the last one wins); c:ser, c:serLines and c:axId are appended in document order. Other children go
 * to parseChildElement.
 */
class BarChart extends ChartGroupingBase {
	public PlainElement barDir = null;
	public GapWidth gapWidth = null;
	public IntValueElement overlap = null;
	public NodeList serLines = null;

	public BarChart(Element element) {
		super(element);
		barDir = null;
		gapWidth = null;
		overlap = null;
		// The series-line list is created empty so parse can append to it. The other fields stay
		// null when their child is absent.
		serLines = ArchiveCodec.getDefaultState();
	}

	public static BarChart parse(Element element, StyleHolder styleHolder) {
		BarChart result = new BarChart(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		// An element with no children leaves every list empty and every field null.
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			if (((PathPattern) child).equalsName("c:axId")) {
				ArchiveCodec.appendItem(result.axisIds, AxisId.parse(child, styleHolder), false);
			} else if (((PathPattern) child).equalsName("c:barDir")) {
				result.barDir = PlainElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:dLbls")) {
				result.dataLabels = DataLabels.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:extLst")) {
				result.extLst = ChartExtLst.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:gapWidth")) {
				result.gapWidth = GapWidth.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:grouping")) {
				result.grouping = Grouping.fromXml(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:overlap")) {
				result.overlap = IntValueElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:ser")) {
				ArchiveCodec.appendItem(result.series, ChartSeries.parse(child, styleHolder), false);
			} else if (((PathPattern) child).equalsName("c:serLines")) {
				// Each c:serLines entry is parsed as an Annotation2 and kept in document order.
				ArchiveCodec.appendItem(result.serLines, Annotation2.parse(child, styleHolder), false);
			} else if (((PathPattern) child).equalsName("c:varyColors")) {
				result.varyColors = BooleanProperty.parse(child, styleHolder);
			} else {
				result.parseChildElement(child, styleHolder);
			}
		}
		return result;
	}

	@Override
	public void onRelease() {
		if (barDir != null) {
			barDir.release();
			barDir = null;
		}
		if (gapWidth != null) {
			gapWidth.release();
			gapWidth = null;
		}
		if (overlap != null) {
			overlap.release();
			overlap = null;
		}
		// The parsed series-line entries are released first, then the list itself.
		ArchiveCodec.releaseChildren(serLines);
		if (serLines != null) {
			serLines.release();
			serLines = null;
		}
	}
}
