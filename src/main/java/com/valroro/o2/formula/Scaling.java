/*
 * Builds a Scaling from a c:scaling element in a single pass over its children, in document order,
 * with each recognised child handed to its own parser and the result stored in a field. onRelease
 * later releases whatever parse stored.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Parses c:scaling of an axis: c:orientation (maxMin reverses the axis), c:logBase, c:max and
 * c:min. The last three keep their val text. Other children go to parseChildElement.
 */
class Scaling extends EmptyElement {
	/**
	 * Each field stays null until parse meets the matching child, so null means the element had no
	 * such child.
	 */
	public MaxMinFlag maxMin = null;
	public PlainElement logBase = null;
	public PlainElement max = null;
	public PlainElement min = null;
	public ChartExtLst extLst = null;

	public Scaling(Element element) {
		super(element);
		maxMin = null;
		logBase = null;
		max = null;
		min = null;
		extLst = null;
	}

	public static Scaling parse(Element element, StyleHolder styleHolder) {
		Scaling result = new Scaling(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		// If a child name appears twice, the later one overwrites the field set by the earlier
		// one.
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			if (((PathPattern) child).equalsName("c:orientation")) {
				result.maxMin = MaxMinFlag.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:logBase")) {
				result.logBase = PlainElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:max")) {
				result.max = PlainElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:min")) {
				result.min = PlainElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:extLst")) {
				result.extLst = ChartExtLst.parse(child, styleHolder);
			} else {
				// Unmatched children, c:extLst excepted, are not dropped but passed to the
				// inherited handler.
				result.parseChildElement(child, styleHolder);
			}
		}
		return result;
	}

	/**
	 * Each set field is released and then nulled, so a repeated call releases nothing twice.
	 */
	@Override
	public void onRelease() {
		if (maxMin != null) {
			maxMin.release();
			maxMin = null;
		}
		if (logBase != null) {
			logBase.release();
			logBase = null;
		}
		if (max != null) {
			max.release();
			max = null;
		}
		if (min != null) {
			min.release();
			min = null;
		}
		if (extLst != null) {
			extLst.release();
			extLst = null;
		}
	}
}
