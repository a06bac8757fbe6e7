/*
 * Parses an element whose c:numRef child becomes a NumRef, handing every other child to the
 * inherited parseChildElement; onRelease frees that NumRef and clears the field.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class NumDataSource extends EmptyElement {
	public NumRef numRef = null;

	public NumDataSource(Element element) {
		super(element);
		numRef = null;
	}

	public static NumDataSource parse(Element element, StyleHolder styleHolder) {
		NumDataSource result = new NumDataSource(element);
		NodeList children = element.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue) children);
		for (int i = 0; i < count; i++) {
			Element child = (Element) ArchiveCodec.itemAt2(children, i);
			// If several c:numRef children occur, the last one parsed is the one kept in numRef.
			if (((PathPattern) child).equalsName("c:numRef")) {
				result.numRef = NumRef.parse(child, styleHolder);
			} else {
				result.parseChildElement(child, styleHolder);
			}
		}
		return result;
	}

	@Override
	public void onRelease() {
		if (numRef != null) {
			// Nulling after release keeps a second onRelease from releasing it again.
			numRef.release();
			numRef = null;
		}
	}
}
