/*
 * Builds the bubble chart group from its XML element in one pass over the children, matching each
 * by its full prefixed name. The series, axis ids, data labels, extension list and vary-colors
 * flag go to fields inherited from ChartBase, and the four bubble-specific children go to the
 * fields declared here. onRelease frees only those four.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Bubble chart group (c:bubbleChart): 3-D bubbles, bubble scale (percent of the default size), whether negative bubbles show, and whether the size value is the bubble area or width. Single children fill
 * fields (the last one wins); c:ser and c:axId are appended in document order. Other children go
 * to parseChildElement.
 */
class BubbleChart extends ChartBase {
	public BooleanProperty bubble3D = null;
	public IntValueElement bubbleScale = null;
	public BooleanProperty showNegBubbles = null;
	public PlainElement sizeRepresents = null;

	/**
	 * The four fields are nulled again, as their initializers already do; ChartBase's constructor
	 * takes the element.
	 */
	public BubbleChart(Element element) {
		super(element);
		bubble3D = null;
		bubbleScale = null;
		showNegBubbles = null;
		sizeRepresents = null;
	}

	public static BubbleChart parse(Element element, StyleHolder styleHolder) {
		BubbleChart result = new BubbleChart(element);
		NodeList children = element.getChildren();
		// The count is taken once before the loop, and the loop then reads the children by index.
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			// Names are compared with the c: prefix, so a child written under another prefix falls
			// through to parseChildElement.
			if (((PathPattern) child).equalsName("c:axId")) {
				ArchiveCodec.appendItem(result.axisIds, AxisId.parse(child, styleHolder), false);
			} else if (((PathPattern) child).equalsName("c:bubble3D")) {
				result.bubble3D = BooleanProperty.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:bubbleScale")) {
				result.bubbleScale = IntValueElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:dLbls")) {
				result.dataLabels = DataLabels.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:extLst")) {
				result.extLst = ChartExtLst.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:ser")) {
				ArchiveCodec.appendItem(result.series, ChartSeries.parse(child, styleHolder), false);
			} else if (((PathPattern) child).equalsName("c:showNegBubbles")) {
				result.showNegBubbles = BooleanProperty.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:sizeRepresents")) {
				result.sizeRepresents = PlainElement.parse(child, styleHolder);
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
		// Each field is nulled after release, so a second call finds nothing to free; inherited
		// fields are not touched here.
		if (bubble3D != null) {
			bubble3D.release();
			bubble3D = null;
		}
		if (bubbleScale != null) {
			bubbleScale.release();
			bubbleScale = null;
		}
		if (showNegBubbles != null) {
			showNegBubbles.release();
			showNegBubbles = null;
		}
		if (sizeRepresents != null) {
			sizeRepresents.release();
			sizeRepresents = null;
		}
	}
}
