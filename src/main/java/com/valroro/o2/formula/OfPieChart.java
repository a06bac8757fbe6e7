/*
 * Parses an of-pie chart group: its children fill the split settings, gap width, second pie size
 * and type declared here, plus data labels, extensions, colour variation and series held in
 * inherited fields. Series and series-line children accumulate in lists in document order, the
 * other recognized children set one field each, and getSplitType and getSplitPosition read the
 * parsed split elements back with defaults. onRelease frees only the fields this class declares.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class OfPieChart extends SeriesChart {
	public CustSplit custSplit = null;
	public GapWidth gapWidth = null;
	/**
	 * ofPieType.isBar is true when the c:ofPieType val is "bar"; other values read as not bar.
	 */
	public BarFlag ofPieType = null;
	public SecondPieSize secondPieSize = null;
	/**
	 * Holds one Annotation2 per c:serLines child, in document order.
	 */
	public NodeList serLines = null;
	public PictureElement splitPos = null;
	public LegendElement splitType = null;

	public OfPieChart(Element element) {
		super(element);
		custSplit = null;
		gapWidth = null;
		ofPieType = null;
		secondPieSize = null;
		splitPos = null;
		splitType = null;
		// serLines starts from the list getDefaultState returns so that parse can append
		// c:serLines items to it.
		serLines = ArchiveCodec.getDefaultState();
	}

	/** c:splitType: "pos" splits by position; a missing element or any other type counts as auto. */
	public FillEnums.SplitType getSplitType() {
		// Example: val "pos" gives _st_pos, while "cust", or a c:splitType with no valAttr, gives
		// _st_auto.
		boolean byPosition = splitType != null && splitType.valAttr != null && "pos".equals(splitType.valAttr.toString());
		return byPosition ? FillEnums.SplitType._st_pos : FillEnums.SplitType._st_auto;
	}

	/** c:splitPos as a number, 0 when it is missing. */
	public double getSplitPosition() {
		// A c:splitPos without valAttr also gives 0.0.
		return splitPos != null && splitPos.valAttr != null ? splitPos.valAttr.toDouble() : 0.0;
	}

	public static OfPieChart parse(Element element, StyleHolder styleHolder) {
		OfPieChart result = new OfPieChart(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			if (((PathPattern) child).equalsName("c:custSplit")) {
				result.custSplit = CustSplit.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:dLbls")) {
				result.dataLabels = DataLabels.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:extLst")) {
				result.extLst = ChartExtLst.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:gapWidth")) {
				result.gapWidth = GapWidth.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:ofPieType")) {
				result.ofPieType = BarFlag.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:secondPieSize")) {
				result.secondPieSize = SecondPieSize.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:ser")) {
				// Each c:ser is appended to the inherited seriesList, so three series give three
				// items in file order.
				ChartSeries series = ChartSeries.parse(child, styleHolder);
				ArchiveCodec.appendItem(result.seriesList, series, false);
			} else if (((PathPattern) child).equalsName("c:serLines")) {
				Annotation2 serLines2 = Annotation2.parse(child, styleHolder);
				ArchiveCodec.appendItem(result.serLines, serLines2, false);
			} else if (((PathPattern) child).equalsName("c:splitPos")) {
				result.splitPos = PictureElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:splitType")) {
				result.splitType = LegendElement.parse(child, styleHolder);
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
		if (custSplit != null) {
			custSplit.release();
			custSplit = null;
		}
		if (gapWidth != null) {
			gapWidth.release();
			gapWidth = null;
		}
		if (ofPieType != null) {
			ofPieType.release();
			ofPieType = null;
		}
		if (secondPieSize != null) {
			secondPieSize.release();
			secondPieSize = null;
		}
		if (splitPos != null) {
			splitPos.release();
			splitPos = null;
		}
		if (splitType != null) {
			splitType.release();
			splitType = null;
		}
		// The Annotation2 items are released before the list that holds them; the other fields are
		// released and nulled one by one.
		ArchiveCodec.releaseChildren(serLines);
		if (serLines != null) {
			serLines.release();
			serLines = null;
		}
	}
}
