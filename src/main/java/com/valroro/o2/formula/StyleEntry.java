/*
 * A base entry with a label, two elements and a child list created on first use. Its tree methods
 * are empty stubs that return -1 or null, for subclasses to replace.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class StyleEntry extends BaseValue {
	
	public MutableString			  label=null;
	public Element					 entry=null;
	public Element element = null;
	/** The child nodes of the entry; created on first use. */
	public NodeList items = null;

	public StyleEntry () {
		entry=null;
		label=null;
	}
	
	public MutableString getLabel() {
		// A null label yields a new "w" string on each call; that string is not stored in label.
		return (label==null?new MutableString("w"):label);
	}
	
	// override for your own uses....
	public void removeChild(ContentNode node) {}
	public int findPosition(ContentNode child) { return -1; }
	public void insertAt(ContentNode child, int position) {}
	public void insertNode(ContentNode child, int index) {}
	public Section getParent() { return null; }
	public Paragraph resolveChild(ByteBuf pos) { return null; }
	public Paragraph resolveChildFrom(StyleEntry group, ByteBuf pos) { return null; }

	@Override
	public void release() {
		// nothing
	}
}
