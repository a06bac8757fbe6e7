/*
 * Parses a pie chart group, sending data labels, extensions, series and varyColors into inherited
 * fields and a c:firstSliceAng child into firstSliceAng; anything else goes to parseChildElement.
 * onRelease frees only that own field.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class PieChart extends SeriesChart {
	/**
	 * Null when the chart has no c:firstSliceAng child; with several, the last one parsed is kept.
	 */
	public FirstSliceAngle firstSliceAng = null;

	public PieChart(Element element) {
		super(element);
		firstSliceAng = null;
	}

	public static PieChart parse(Element element, StyleHolder styleHolder) {
		PieChart pieChart = new PieChart(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			if (((PathPattern) child).equalsName("c:dLbls")) {
				pieChart.dataLabels = DataLabels.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:extLst")) {
				pieChart.extLst = ChartExtLst.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:firstSliceAng")) {
				pieChart.firstSliceAng = FirstSliceAngle.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:ser")) {
				ChartSeries series = ChartSeries.parse(child, styleHolder);
				ArchiveCodec.appendItem(pieChart.seriesList, series, false);
			} else if (((PathPattern) child).equalsName("c:varyColors")) {
				pieChart.varyColors = BooleanProperty.parse(child, styleHolder);
			} else {
				pieChart.parseChildElement(child, styleHolder);
			}
		}
		return pieChart;
	}

	@Override
	public void onRelease() {
		// Released and nulled so that a repeated onRelease does not release it twice.
		if (firstSliceAng != null) {
			firstSliceAng.release();
			firstSliceAng = null;
		}
	}
}
