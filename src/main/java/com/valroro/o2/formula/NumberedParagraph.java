/*
 * Extends a run container with four style names: its own, the one it is based on, the next style
 * and the linked style. All four start null and are owned by this object. release frees each
 * non-null name and nulls its field; reset does nothing.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class NumberedParagraph extends RunContainer {

	public MutableString styleName;
	public MutableString basedOn;
	public MutableString nextStyle;
	public MutableString linkedStyle;
	
	public NumberedParagraph(StyleEntry owner) {
		super(owner);
		this.styleName = null;
		this.basedOn = null;
		this.nextStyle = null;
		this.linkedStyle = null;
	}

	public void reset() {
		// Intentional no-op
	}

	public MutableString getNextStyle() {
		return this.nextStyle;
	}

	public MutableString getLinkedStyle() {
		return this.linkedStyle;
	}
	
	@Override
	public void release() {
		if (this.styleName != null) {
			this.styleName.release();
			this.styleName = null;
		}
		if (this.basedOn != null) {
			this.basedOn.release();
			this.basedOn = null;
		}
		if (this.nextStyle != null) {
			this.nextStyle.release();
			this.nextStyle = null;
		}
		if (this.linkedStyle != null) {
			this.linkedStyle.release();
			this.linkedStyle = null;
		}
	}
}
