/*
 * Turns an element's val attribute into the isBar flag, which is set true only when
 * ArchiveCodec.equalsText matches the text against "bar"; any other value leaves it false.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

class BarFlag extends EmptyElement {
	public boolean isBar = false;

	public BarFlag(Element element) {
		super(element);
		isBar = false;
	}

	public static BarFlag parse(Element element, StyleHolder styleHolder) {
		BarFlag result = new BarFlag(element);
		CellHolder attrValue = new CellHolder();
		element.readAttribute("val", attrValue);
		MutableString valText = (MutableString) attrValue.takeCell();
		if (ArchiveCodec.equalsText(valText, "bar")) {
			result.isBar = true;
		}
		// The attribute text is released once compared, since the object keeps only the flag.
		if (valText != null) {
			valText.release();
		}
		return result;
	}

	@Override
	public void onRelease() {
	}
}
