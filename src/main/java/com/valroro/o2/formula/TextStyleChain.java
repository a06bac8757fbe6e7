/*
 * Forms a chain of text-body elements, nearest first, in which each lookup tries this link's
 * element before falling back to the parent links. Searches walk an element's whole subtree depth
 * first and, unlike ShapeNode, filter out no children. link sets both fields at once, and release
 * frees the parent, so each link owns one reference to its parent.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;

public class TextStyleChain extends BaseValue {
	public TextStyleChain parent = null;
	public Element element = null;

	public TextStyleChain() {
		parent = null;
		element = null;
	}

	public TextValue findAttrValue(MutableString ns, String key, String attr) {
		TextStyleChain inst = this;
		TextValue value = null;
		// Stops at the first link whose first matching element carries the attribute; a matching
		// element without it sends the search to the parent.
		while (inst != null && value == null) {
			value = findAttrIn(ns, key, attr, inst.element);
			if (value == null)
				inst = inst.parent;
		}
		return value;
	}

	public TextValue findAttrIn(MutableString ns, String key, String attr, Element elem) {
		Element result = findChildIn(ns, key, elem);
		return (result != null) ? result.findAttribute(attr) : null;
	}

	public Element findChildElement(MutableString ns, String key) {
		Element result = null;
		if (element != null)
			result = findChildIn(ns, key, element);
		if (result == null && parent != null)
			result = parent.findChildElement(ns, key);
		return result;
	}

	public Element findChildIn(MutableString ns, String key, Element elem) {
		if (elem == null)
			return null;
		// Preorder: elem itself is returned before any of its descendants, and the first match in
		// document order wins.
		if (((PathPattern)elem).matchesPath(ns, key))
			return elem;
		NodeList nodes = elem.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue)nodes);
		Element child = null;
		for (int i = 0; i < count; ++i) {
			child = findChildIn(ns, key, (Element)ArchiveCodec.itemAt2(nodes, i));
			if (child != null)
				break;
		}
		return child;
	}

	public void link(Element elem, TextStyleChain parent) {
		this.parent = parent;
		element = elem;
	}

	@Override
	public void release() {
		if (parent != null) {
			parent.free();
			parent = null;
		}
	}
};
