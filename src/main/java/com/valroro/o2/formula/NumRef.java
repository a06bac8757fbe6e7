/*
 * Parses a numeric reference element into three optional parts: its c:f formula, its c:numCache
 * values and its c:extLst extensions; other children go to the inherited parseChildElement. Each
 * part is owned here and freed by onRelease.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class NumRef extends EmptyElement {
	public ChartExtLst extLst = null;
	public FormulaElement formula3 = null;
	public NumericCache numCache = null;

	public NumRef(Element element) {
		super(element);
		extLst = null;
		formula3 = null;
		numCache = null;
	}

	public static NumRef parse(Element element, StyleHolder styleHolder) {
		NumRef numRef = new NumRef(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			// Children may come in any order; each recognized name sets its field, and a repeated
			// name replaces the earlier value.
			if (((PathPattern) child).equalsName("c:extLst")) {
				numRef.extLst = ChartExtLst.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:f")) {
				numRef.formula3 = FormulaElement.parse(child, styleHolder);
			} else if (((PathPattern) child).equalsName("c:numCache")) {
				numRef.numCache = NumericCache.parse(child, styleHolder);
			} else {
				numRef.parseChildElement(child, styleHolder);
			}
		}
		return numRef;
	}

	@Override
	public void onRelease() {
		// Each part is released and nulled on its own, so missing parts are skipped and a repeated
		// call finds nothing left.
		if (extLst != null) {
			extLst.release();
			extLst = null;
		}
		if (formula3 != null) {
			formula3.release();
			formula3 = null;
		}
		if (numCache != null) {
			numCache.release();
			numCache = null;
		}
	}
}
