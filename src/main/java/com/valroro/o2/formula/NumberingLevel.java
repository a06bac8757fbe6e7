/*
 * Holds one numbering level of a document: its start value and format, both copied when set, and
 * the element it came from. setNode stores the element without copying and at once recomputes
 * whether it has a w:lvlOverride child, so isOverridden follows the current node.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class NumberingLevel extends BaseValue {

	protected Document owner;
	protected MutableString startValue;
	protected MutableString format;
	protected boolean overridden;
	protected Element node;
	
	public NumberingLevel(Document owner) {
		this.owner = owner;
		this.format = null;
		this.overridden = false;
		this.node = null;
		this.startValue = null;
	}

	public Document getOwner() {
		return this.owner;
	}

	public void setFormat(MutableString value) {
		if (value != this.format) {
			if (this.format != null) {
				this.format.release();
				this.format = null;
			}
			this.format = (value != null) ? value.copy() : null;
		}
	}
	
	public void setNode(Element value) {
		this.node = value;
		updateOverridden();
	}

	public MutableString getFormat() {
		return this.format;
	}

	public void setStartValue(MutableString value) {
		if (value != this.startValue) {
			if (this.startValue != null) {
				this.startValue.release();
				this.startValue = null;
			}
			this.startValue = (value != null) ? value.copy() : null;
		}
	}

	public MutableString getStartValue() {
		return this.startValue;
	}

	public boolean isOverridden() {
		return this.overridden;
	}

	/**
	 * Needs a non-null node: the flag is reset to false and turns true only when a w:lvlOverride
	 * child is found.
	 */
	public void updateOverridden() {
		this.overridden = false;
		Element lvl = this.node.findChild("w:lvlOverride", 0);
		if (lvl != null) {
			this.overridden = true;
		}
	}
	
	@Override
	public void release() {
		
		if (startValue != null) {
			startValue.release();
			startValue = null;
		}
		if (format != null) {
			format.release();
			format = null;
		}
	}
}
