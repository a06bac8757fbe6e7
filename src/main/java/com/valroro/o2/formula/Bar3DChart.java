package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * 3-D bar or column chart group (c:bar3DChart): bar direction, gap width and depth, and the bar shape (box, cone, cylinder, pyramid). Single children fill
 * fields (the last one wins); c:ser and c:axId are appended in document order. Other children go
 * to parseChildElement.
 */
class Bar3DChart extends ChartGroupingBase {
	public PlainElement barDir = null;
	public GapDepth gapDepth = null;
	public GapWidth gapWidth = null;
	public PlainElement shape = null;
	/** The bar shape (c:shape) as a kind, for the series without a shape of their own; null when absent. */
	public Shape3dElement defaultShape = null;

	public Bar3DChart(Element element) {
		super(element);
		barDir = null;
		gapDepth = null;
		gapWidth = null;
		shape = null;
	}

	public static Bar3DChart parse(Element element, StyleHolder styleHolder) {
		Bar3DChart result = new Bar3DChart(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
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
			} else if (((PathPattern) child).equalsName("c:gapDepth")) {
				result.gapDepth = GapDepth.fromXml(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:gapWidth")) {
				result.gapWidth = GapWidth.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:grouping")) {
				result.grouping = Grouping.fromXml(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:ser")) {
				ArchiveCodec.appendItem(result.series, ChartSeries.parse(child, styleHolder), false);
			} else if (((PathPattern) child).equalsName("c:shape")) {
				result.shape = PlainElement.parse(child, styleHolder);
				result.defaultShape = Shape3dElement.parse(child, styleHolder);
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
		if (gapDepth != null) {
			gapDepth.release();
			gapDepth = null;
		}
		if (gapWidth != null) {
			gapWidth.release();
			gapWidth = null;
		}
		if (shape != null) {
			shape.release();
			shape = null;
		}
		if (defaultShape != null) {
			defaultShape.release();
			defaultShape = null;
		}
	}
}
