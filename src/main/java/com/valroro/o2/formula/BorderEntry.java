/*
 * Holds one evaluated string for the border walker and a done marker; disposing releases that
 * string.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class BorderEntry extends BaseValue {
	public MutableString node = null;

	public boolean done = false;

	public BorderEntry() {
		this.node = null;
		this.done = false;
	}

	@Override
	public void dispose() {
		if ((this.node != null)) {
			this.node.release();
			this.node = null;
		}
	}

}
