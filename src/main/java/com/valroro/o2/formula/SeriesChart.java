/*
 * Shared base of OfPieChart, Pie3DChart and PieChart, adding a ChartSeries field to ChartBase.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class SeriesChart extends ChartBase {
	public ChartSeries series = null;

	public SeriesChart(Element element) {
		super(element);
	}

	@Override
	public void onRelease() {
	}
}
