package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * A c:axId element: the id, from the "val" attribute, that ties a chart to its axes.
 */
class AxisId extends EmptyElement {
	public int id = 0;

	public AxisId(Element element) {
		super(element);
	}

	public static AxisId parse(Element element, StyleHolder styleHolder) {
		AxisId axisId = new AxisId(element);
		CellHolder valId = new CellHolder();
		element.readAttribute("val", valId);
		MutableString valText = (MutableString) valId.takeCell();
		if (valText != null) {
			axisId.id = valText.toInt();
			valText.release();
		}
		return axisId;
	}

	public static AxisId fromXml(Element element, StyleHolder styleHolder) {
		return parse(element, styleHolder);
	}
}
