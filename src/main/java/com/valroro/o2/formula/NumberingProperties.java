/*
 * Manages a paragraph's numbering reference: the w:numPr element with its w:ilvl and w:numId
 * children, under the paragraph properties passed as owner. The plain setters copy the value into
 * a cached field and then write it to the XML. On first use they create w:numPr through
 * onBeforeSet, and the child element after it. The ...Node variants only record a value and an
 * existing element, as when reading. clearNumbering removes w:numPr and forgets the cached nodes
 * and values.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.MutableString;

class NumberingProperties extends BidiProperty {

	public ParagraphProperties numbering;
	public Element ilvlNode;
	public Element numIdNode;
	public MutableString ilvlValue;
	public MutableString numIdValue;
	
	public NumberingProperties(ParagraphProperties owner) {
		this.numbering = owner;
		this.ilvlNode = null;
		this.numIdNode = null;
		this.ilvlValue = null;
		this.numIdValue = null;
	}
	
	/**
	 * The level becomes a temporary string that is freed after the setter, because setIlvlValue
	 * keeps its own copy.
	 */
	public void setNumbering(int ilvl, MutableString numId) {
		MutableString ilvlStr = ArchiveCodec.fromRange(ilvl, 0);
		setIlvlValue(ilvlStr);
		setNumIdValue(numId);
		if (ilvlStr != null) {
			ilvlStr.release();
			ilvlStr = null;
		}
	}

	public void setIlvlValue(MutableString value) {
		if (this.ilvlValue != null) {
			this.ilvlValue.release();
			this.ilvlValue = null;
		}
		this.ilvlValue = (value != null) ? value.copy() : null;
		onBeforeSet();
		// onBeforeSet makes sure parent (w:numPr) exists first, so the first call creates w:numPr
		// and then w:ilvl inside it.
		if (ilvlNode == null) ilvlNode = parent.addChild("w:ilvl", false);
		ilvlNode.setAttribute("w:val", value);
	}
	
	public void setIlvlValueNode(MutableString value, Element node) {
		if (value != this.ilvlValue) {
			if (this.ilvlValue != null) {
				this.ilvlValue.release();
				this.ilvlValue = null;
			}
			this.ilvlValue = (value != null) ? value.copy() : null;
		}
		this.ilvlNode = node;
	}
	
	public int getIlvl() {
		return (ilvlValue != null) ? ilvlValue.toInt() : 0;
	}
	
	public void setNumIdValue(MutableString value) {
		if (this.numIdValue != null) {
			this.numIdValue.release();
			this.numIdValue = null;
		}
		this.numIdValue = (value != null) ? value.copy() : null;
		onBeforeSet();
		if (numIdNode == null) numIdNode = parent.addChild("w:numId", false);
		numIdNode.setAttribute("w:val", value);
	}
	
	public void setNumIdValueNode(MutableString value, Element node) {
		if (value != this.numIdValue) {
			if (this.numIdValue != null) {
				this.numIdValue.release();
				this.numIdValue = null;
			}
			this.numIdValue = (value != null) ? value.copy() : null;
		}
		this.numIdNode = node;
	}
	
	public MutableString getIlvlValue() {
		return this.ilvlValue;
	}
	
	public int getNumId() {
		return (numIdValue != null) ? numIdValue.toInt() : 0;
	}
	
	public MutableString getNumIdValue() {
		return this.numIdValue;
	}
	
	public void clearNumbering() {
		// If w:numPr was never created, or is not found among the paragraph properties' children,
		// nothing is removed and the cached values stay.
		if (parent != null) {
			numbering.onBeforeSet();
			int idx = numbering.parent.indexOfChild(parent);
			if (idx != -1) {
				ArchiveCodec.removeAt(numbering.parent.children, idx, true);
				parent = null;
				ilvlNode = null;
				numIdNode = null;
				if (ilvlValue != null) {
					ilvlValue.release();
					ilvlValue = null;
				}
				if (numIdValue != null) {
					numIdValue.release();
					numIdValue = null;
				}
			}
		}
	}
	
	@Override
	public void onBeforeSet() {
		// Runs before every write. The first time, it prepares the owning paragraph properties and
		// adds w:numPr under their element; later calls do nothing.
		if (parent == null) {
			numbering.onBeforeSet();
			parent = numbering.parent.addChild("w:numPr", false);
		}
	}
	
	@Override
	public void release() {
		if (ilvlValue != null) {
			ilvlValue.release();
			ilvlValue = null;
		}
		if (numIdValue != null) {
			numIdValue.release();
			numIdValue = null;
		}
	}
}
