/*
 * Builds a radar chart group from its XML element in one pass over the children, filling inherited
 * chart fields and its own style, and on release frees only the style it adds.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Radar chart group (c:radarChart): the radar style (standard, marker or filled). Single children fill
 * fields (the last one wins); c:ser and c:axId are appended in document order. Other children go
 * to parseChildElement.
 */
class RadarChart extends ChartBase {
	public PlainElement radarStyle = null;

	public RadarChart(Element element) {
		super(element);
		radarStyle = null;
	}

	public static RadarChart parse(Element element, StyleHolder styleHolder) {
		RadarChart result = new RadarChart(element);
		NodeList children = element.getChildren();
		// The children are counted once up front, and the loop then reads each one by index,
		// casting it to Element.
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			if (((PathPattern) child).equalsName("c:axId")) {
				ArchiveCodec.appendItem(result.axisIds, AxisId.parse(child, styleHolder), false);
			} else if (((PathPattern) child).equalsName("c:dLbls")) {
				result.dataLabels = DataLabels.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:extLst")) {
				result.extLst = ChartExtLst.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:radarStyle")) {
				result.radarStyle = PlainElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:ser")) {
				ArchiveCodec.appendItem(result.series, ChartSeries.parse(child, styleHolder), false);
			} else if (((PathPattern) child).equalsName("c:varyColors")) {
				result.varyColors = BooleanProperty.parse(child, styleHolder);
			} else {
				// parseChildElement is called on the result itself, so whatever it reads lands on
				// the same chart group.
				result.parseChildElement(child, styleHolder);
			}
		}
		return result;
	}

	@Override
	public void onRelease() {
		// The null check makes a repeated call do nothing, since the field is cleared after the
		// first release.
		if (radarStyle != null) {
			radarStyle.release();
			radarStyle = null;
		}
	}
}
