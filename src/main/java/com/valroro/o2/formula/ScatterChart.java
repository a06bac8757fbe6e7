/*
 * Builds a ScatterChart from a c:scatterChart element in one pass over its children. Axis ids and
 * series go into lists inherited from ChartBase. Data labels, vary-colors and the extension list
 * fill inherited fields. The scatter style fills the one field this class adds.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Scatter chart group (c:scatterChart): the scatter style (line, marker, smooth and their combinations). Single children fill
 * fields (the last one wins); c:ser and c:axId are appended in document order. Other children go
 * to parseChildElement.
 */
class ScatterChart extends ChartBase {
	/**
	 * Null when the element has no c:scatterStyle child.
	 */
	public PlainElement scatterStyle = null;

	public ScatterChart(Element element) {
		super(element);
		scatterStyle = null;
	}

	public static ScatterChart parse(Element element, StyleHolder styleHolder) {
		ScatterChart result = new ScatterChart(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			// Lists keep every occurrence, in document order, unlike the single-value fields
			// below, which keep only the last.
			if (((PathPattern) child).equalsName("c:axId")) {
				ArchiveCodec.appendItem(result.axisIds, AxisId.parse(child, styleHolder), false);
			} else if (((PathPattern) child).equalsName("c:dLbls")) {
				result.dataLabels = DataLabels.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:extLst")) {
				result.extLst = ChartExtLst.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:scatterStyle")) {
				result.scatterStyle = PlainElement.parse(child, styleHolder);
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

	/**
	 * Releases and clears only scatterStyle; nothing inherited is released by this method.
	 */
	@Override
	public void onRelease() {
		if (scatterStyle != null) {
			scatterStyle.release();
			scatterStyle = null;
		}
	}
}
