/*
 * Builds a Line3DChart from a c:line3DChart element in one pass over its children. Each child's
 * name is matched against a fixed list, and the parsed child is stored in a field of this class or
 * of ChartGroupingBase (axisIds, series, dataLabels, dropLines, extLst, grouping, varyColors). The
 * same StyleHolder is handed unchanged to every child parser. onRelease frees the gap depth this
 * class adds.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * 3-D line chart group (c:line3DChart): drop lines and gap depth besides the common children. Single children fill
 * fields (the last one wins); c:ser and c:axId are appended in document order. Other children go
 * to parseChildElement.
 */
class Line3DChart extends ChartGroupingBase {
	/**
	 * Set only by a c:gapDepth child; it stays null when the element has none, so readers must
	 * check for null.
	 */
	public GapDepth gapDepth = null;

	public Line3DChart(Element element) {
		super(element);
		gapDepth = null;
	}

	public static Line3DChart parse(Element element, StyleHolder styleHolder) {
		Line3DChart result = new Line3DChart(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		// The child count is read once before the loop, and children are visited by index, which
		// keeps the appended series and axis ids in document order.
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			// The branches form one else-if chain, so each child is handled by exactly one branch;
			// a name matching none of them reaches parseChildElement at the end.
			if (((PathPattern) child).equalsName("c:axId")) {
				ArchiveCodec.appendItem(result.axisIds, AxisId.parse(child, styleHolder), false);
			} else if (((PathPattern) child).equalsName("c:dLbls")) {
				result.dataLabels = DataLabels.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:dropLines")) {
				result.dropLines = DropLines.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:extLst")) {
				result.extLst = ChartExtLst.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:gapDepth")) {
				result.gapDepth = GapDepth.fromXml(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:grouping")) {
				result.grouping = Grouping.fromXml(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:ser")) {
				ArchiveCodec.appendItem(result.series, ChartSeries.parse(child, styleHolder), false);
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
		// Setting the field to null after release means a second onRelease call finds nothing to
		// release.
		if (gapDepth != null) {
			gapDepth.release();
			gapDepth = null;
		}
	}
}
