/*
 * Holds one paragraph-like item of a section: an inline flag (true by default), its text, a
 * properties declaration and a relationship reference. release frees the three owned objects and
 * nulls them; the owner section is only referenced.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.MutableString;

class ParagraphHolder extends ParagraphContainer {

	public boolean inline;
	public MutableString text;
	public XmlDeclaration properties;
	public RelationshipRegistrar reference;
	public Section owner;
	
	public ParagraphHolder(Section owner) {
		super();
		
		this.owner = owner;
		this.inline = true;
		this.properties = null;
		this.text = null;
		this.reference = null;
	}
	
	@Override
	public void release() {
		if (text != null) {
			text.release();
			text = null;
		}
		if (reference != null) {
			reference.release();
			reference = null;
		}
		if (properties != null) {
			properties.release();
			properties = null;
		}
	}
}
