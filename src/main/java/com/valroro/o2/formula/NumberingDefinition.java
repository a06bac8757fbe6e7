/*
 * Wraps one numbering definition element and caches three ids read from it. These are its
 * abstractNumId attribute and the val of its styleLink and numStyleLink children. setElement keeps
 * a copy of the new element and rereads the ids at once through load. The object owns that copy
 * and every id string and frees them all in release.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class NumberingDefinition extends BaseValue {

	public MutableString abstractNumId;
	public MutableString styleLinkId;
	public MutableString numStyleLinkId;
	public Element element;
	
	public NumberingDefinition() {
		this.abstractNumId = null;
		this.styleLinkId = null;
		this.numStyleLinkId = null;
		this.element = null;
	}
	
	/**
	 * Rereads the three ids from element, releasing the old values first. A null element leaves
	 * all three ids null. A missing styleLink or numStyleLink child leaves that id null.
	 */
	public void load() {
		if (abstractNumId != null) {
			abstractNumId.release();
			abstractNumId = null;
		}
		if (styleLinkId != null) {
			styleLinkId.release();
			styleLinkId = null;
		}
		if (numStyleLinkId != null) {
			numStyleLinkId.release();
			numStyleLinkId = null;
		}
		
		if (element == null) {
			return;
		}
		// Attributes and children are looked up under the element's own prefix; that prefix string
		// is released once the lookups are done.
		MutableString ns = element.getPrefix();
		this.abstractNumId = element.getAttributeValue(ns, "abstractNumId");

		Element child = element.getChild(ns, "styleLink", 0);
		if (child != null) {
			this.styleLinkId = child.getAttributeValue(ns, "val");
		}
		child = element.getChild(ns, "numStyleLink", 0);
		if (child != null) {
			this.numStyleLinkId = child.getAttributeValue(ns, "val");
		}
		if (ns != null) {
			ns.release();
			ns = null;
		}
	}
	
	public void setAbstractNumId(MutableString value) {
		// Assigning the same object does nothing. Otherwise the old id is freed and a copy of
		// value is kept, so the caller still owns value. Only the field changes; the element's
		// attribute is not rewritten.
		if (value != this.abstractNumId) {
			if (this.abstractNumId != null) {
				this.abstractNumId.release();
				this.abstractNumId = null;
			}
			this.abstractNumId = (value != null) ? value.copy() : null;
		}
	}
	
	public void setElement(Element value) {
		if (value != this.element) {
			if (this.element != null) {
				this.element.release();
				this.element = null;
			}
			this.element = (value != null) ? (Element)value.copy() : null;
			load();
		}
	}

	public Element getElement() {
		return this.element;
	}

	public MutableString getAbstractNumId() {
		return this.abstractNumId;
	}

	public MutableString getStyleLinkId() {
		return this.styleLinkId;
	}

	public MutableString getNumStyleLinkId() {
		return this.numStyleLinkId;
	}
	
	@Override
	public void release() {
		if (abstractNumId != null) {
			abstractNumId.release();
			abstractNumId = null;
		}
		if (styleLinkId != null) {
			styleLinkId.release();
			styleLinkId = null;
		}
		if (numStyleLinkId != null) {
			numStyleLinkId.release();
			numStyleLinkId = null;
		}
		if (element != null) {
			element.release();
			element = null;
		}
	}
}
