/*
 * Builds a LineChartElement from a c:lineChart element in one pass over its children, dispatching
 * on each child's name. c:axId and c:ser are parsed and appended to the inherited axisIds and
 * series lists. The other known names fill single fields here or in ChartGroupingBase, and any
 * other child goes to parseChildElement. The same StyleHolder reaches every child parser, and
 * onRelease frees the four fields this class adds.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Line chart group (c:lineChart): drop lines, high-low lines, up/down bars, and whether markers show and lines are smoothed. Single children fill
 * fields (the last one wins); c:ser and c:axId are appended in document order. Other children go
 * to parseChildElement.
 */
class LineChartElement extends ChartGroupingBase {
	/**
	 * Each of these four fields stays null when its child element is absent, so code reading them
	 * must check for null first.
	 */
	public HiLowLinesElement hiLowLines = null;
	public BooleanProperty marker = null;
	public BooleanProperty smooth = null;
	public UpDownBars upDownBars = null;

	public LineChartElement(Element element) {
		super(element);
		hiLowLines = null;
		marker = null;
		smooth = null;
		upDownBars = null;
	}

	public static LineChartElement parse(Element element, StyleHolder styleHolder) {
		LineChartElement result = new LineChartElement(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		// The loop runs over a count taken once before it, so appended items follow document
		// order: two c:ser children give series entries 0 and 1 in the order they appear.
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			if (((PathPattern) child).equalsName("c:axId")) {
				ArchiveCodec.appendItem(result.axisIds, AxisId.parse(child, styleHolder), false);
			} else if (((PathPattern) child).equalsName("c:dLbls")) {
				result.dataLabels = DataLabels.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:dropLines")) {
				result.dropLines = DropLines.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:extLst")) {
				result.extLst = ChartExtLst.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:grouping")) {
				result.grouping = Grouping.fromXml(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:hiLowLines")) {
				result.hiLowLines = HiLowLinesElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:marker")) {
				// c:marker and c:smooth both parse as BooleanProperty, and only the element name
				// decides which field receives the result.
				result.marker = BooleanProperty.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:ser")) {
				ArchiveCodec.appendItem(result.series, ChartSeries.parse(child, styleHolder), false);
			} else if (((PathPattern) child).equalsName("c:smooth")) {
				result.smooth = BooleanProperty.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:upDownBars")) {
				result.upDownBars = UpDownBars.parse(child, styleHolder);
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
		// Each field is released and then set to null, so calling onRelease a second time releases
		// nothing.
		if (hiLowLines != null) {
			hiLowLines.release();
			hiLowLines = null;
		}
		if (marker != null) {
			marker.release();
			marker = null;
		}
		if (smooth != null) {
			smooth.release();
			smooth = null;
		}
		if (upDownBars != null) {
			upDownBars.release();
			upDownBars = null;
		}
	}
}
