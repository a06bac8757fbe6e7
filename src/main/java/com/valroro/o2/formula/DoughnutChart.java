package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Doughnut chart group (c:doughnutChart): the first slice angle and the hole size in percent of the outer radius. Single children fill
 * fields (the last one wins); c:ser and c:axId are appended in document order. Other children go
 * to parseChildElement.
 */
class DoughnutChart extends SeriesChart {
	public FirstSliceAngle firstSliceAng = null;
	public IntValueElement holeSize = null;

	public DoughnutChart(Element element) {
		super(element);
		firstSliceAng = null;
		holeSize = null;
	}

	public static DoughnutChart parse(Element element, StyleHolder styleHolder) {
		DoughnutChart result = new DoughnutChart(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			if (((PathPattern) child).equalsName("c:dLbls")) {
				result.dataLabels = DataLabels.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:extLst")) {
				result.extLst = ChartExtLst.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:firstSliceAng")) {
				result.firstSliceAng = FirstSliceAngle.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:holeSize")) {
				result.holeSize = IntValueElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:ser")) {
				ArchiveCodec.appendItem(result.seriesList, ChartSeries.parse(child, styleHolder), false);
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
		if (firstSliceAng != null) {
			firstSliceAng.release();
			firstSliceAng = null;
		}
		if (holeSize != null) {
			holeSize.release();
			holeSize = null;
		}
	}
}
