/*
 * Wraps an element in a record wrapper. create builds the wrapper, steps through the element's
 * children by index comparing each name, and releases its temporary CellHolder before returning
 * the wrapper. The style argument is not read.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class LookupCheckAltFunction extends BaseRecordWrapper {

	public LookupCheckAltFunction(Element element) {
		super(element);
	}

	public static LookupCheckAltFunction create(Element element, StyleHolder style) {
		LookupCheckAltFunction result = new LookupCheckAltFunction(element);
		CellHolder cell = new CellHolder();
		NodeList children = element.getChildren();
		// The count is taken once, so the loop bound is fixed before any child is visited.
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element)ArchiveCodec.itemAt2(children, i);
			if (child.equalsName("c:xxx")) {
			}
		}
		if (cell != null) {
			cell.release();
		}
		return result;
	}

	@Override
	public void close() {}

}
