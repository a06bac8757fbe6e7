/*
 * Reads an element's val attribute as an int into size and then releases the attribute text, which
 * the object does not keep.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class SizeValue extends EmptyElement {
	public int size = 0;

	public SizeValue(Element element) {
		super(element);
		size = 0;
	}

	public static SizeValue parse(Element element, StyleHolder styleHolder) {
		SizeValue result = new SizeValue(element);
		CellHolder attrId = new CellHolder();
		element.readAttribute("val", attrId);
		MutableString attrValue = (MutableString) attrId.takeCell();
		// size takes toInt of the text directly, replacing the 0 the constructor set.
		result.size = attrValue.toInt();
		if (attrValue != null) {
			attrValue.release();
		}
		return result;
	}

	@Override
	public void onRelease() {
	}
}
