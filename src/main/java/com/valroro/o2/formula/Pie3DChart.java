/*
 * Parses a 3-D pie chart group whose recognized children (data labels, extensions, series and
 * varyColors) all land in inherited fields; unrecognized children go to parseChildElement.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class Pie3DChart extends SeriesChart {
	public Pie3DChart(Element element) {
		super(element);
	}

	public static Pie3DChart parse(Element element, StyleHolder styleHolder) {
		Pie3DChart pie3DChart = new Pie3DChart(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			if (((PathPattern) child).equalsName("c:dLbls")) {
				pie3DChart.dataLabels = DataLabels.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:extLst")) {
				pie3DChart.extLst = ChartExtLst.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:ser")) {
				ChartSeries series = ChartSeries.parse(child, styleHolder);
				ArchiveCodec.appendItem(pie3DChart.seriesList, series, false);
			} else if (((PathPattern) child).equalsName("c:varyColors")) {
				pie3DChart.varyColors = BooleanProperty.parse(child, styleHolder);
			} else {
				pie3DChart.parseChildElement(child, styleHolder);
			}
		}
		return pie3DChart;
	}

	/**
	 * Declares no fields of its own, so there is nothing extra to free here.
	 */
	@Override
	public void onRelease() {
	}
}
