/*
 * Wraps a shape element in a node that links to a parent node, forming a chain where property
 * lookups fall back to ancestors. setElement caches three property sources: spPr (or grpSpPr),
 * style and blipFill. Lookups search those sources in that order, depth first, before moving to
 * the parent. The flags decide whether ln and extLst subtrees are searched, and setFlags copies
 * them to every ancestor so one rule holds along the chain. txBody and txXfrm are likewise taken
 * from the nearest node that has them.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;

public class ShapeNode extends BaseValue {
	public ShapeNode parent = null;
	public Element element = null;
	public Element spPr = null;
	public Element style = null;
	public Element blipFill = null;
	public Element txBodyCache = null;
	public int flags = 0;

	public ShapeNode() {
		parent = null;
		element = null;
		spPr = null;
		style = null;
		blipFill = null;
		txBodyCache = null;
		flags = 0;
	}

	/**
	 * At each level only the first element matching key in each source is asked for the attribute;
	 * if it lacks attr, the next source and then the parent are tried.
	 */
	public TextValue findShapeAttr(MutableString ns, String key, String attr) {
		ShapeNode inst = this;
		TextValue value = null;
		while (inst != null && value == null) {
			value = findShapeAttrIn(ns, key, attr, inst.spPr);
			if (value == null)
				value = findShapeAttrIn(ns, key, attr, inst.style);
			if (value == null)
				value = findShapeAttrIn(ns, key, attr, inst.blipFill);
			if (value == null)
				inst = inst.parent;
		}
		return value;
	}

	public TextValue findShapeAttrIn(MutableString ns, String key, String attr, Element key2) {
		Element result = findShapeChildIn(ns, key, key2);
		return (result != null) ? result.findAttribute(attr) : null;
	}

	public Element getBlipFill() {
		return blipFill;
	}

	public Element getTxBodyCache() {
		return txBodyCache;
	}

	public Element findShapeChild(MutableString ns, String key) {
		return findShapeChildFlagged(ns, key, new BoolHolder(false));
	}

	/**
	 * flag ends up true only when the result came from an ancestor; for example, a hit in the
	 * parent's style sets it to true.
	 */
	public Element findShapeChildFlagged(MutableString ns, String key, BoolHolder flag) {
		if (flag != null)
			flag.set(false);
		Element result = findShapeChildIn(ns, key, spPr);
		if (result == null)
			result = findShapeChildIn(ns, key, style);
		if (result == null)
			result = findShapeChildIn(ns, key, blipFill);
		if (result == null && parent != null) {
			result = parent.findShapeChildFlagged(ns, key, flag);
			if (result != null && flag != null)
				flag.set(true);
		}
		return result;
	}

	/**
	 * Preorder depth-first search in which elem itself matches first; a child rejected by
	 * isAllowedChild is neither matched nor descended into.
	 */
	public Element findShapeChildIn(MutableString ns, String key, Element elem) {
		if (elem == null)
			return null;
		if (((PathPattern)elem).matchesPath(ns, key))
			return elem;
		NodeList nodes = elem.getChildren();
		int count = ArchiveCodec.countItems((ArrayValue)nodes);
		Element child = null;
		Element result = null;
		for (int i = 0; i < count; ++i) {
			child = (Element)ArchiveCodec.itemAt2(nodes, i);
			if (isAllowedChild(child) && (result = findShapeChildIn(ns, key, child)) != null)
				break;
		}
		return result;
	}

	/**
	 * Builds one new chain link per node level, nearest first, each holding that level's txBody
	 * (null when absent) and linked to the parent's copy.
	 */
	public TextStyleChain copyTextStyle(TextStyleChain owner) {
		TextStyleChain inst = new TextStyleChain();
		TextStyleChain link = null;
		MutableString dir = element.getPrefix();
		Element body = element.getChild(dir, "txBody", 0);
		if (dir != null)
			dir.free();
		link = (parent != null) ? parent.copyTextStyle(inst) : (TextStyleChain)null;
		inst.link(body, link);
		return inst;
	}

	public Element getTxXfrm() {
		MutableString dir = element.getPrefix();
		Element xfrm = element.getChild(dir, "txXfrm", 0);
		// The parent is asked only when this element has no txXfrm of its own.
		if (parent != null && xfrm == null)
			xfrm = parent.getTxXfrm();
		if (dir != null)
			dir.free();
		return xfrm;
	}

	public Element getTxBody() {
		MutableString dir = element.getPrefix();
		Element body = element.getChild(dir, "txBody", 0);
		if (parent != null && body == null)
			body = parent.getTxBody();
		if (dir != null)
			dir.free();
		return body;
	}
	
	public TextStyleChain copyNode() {
		return copyTextStyle(null);
	}

	public void setFlags(int flags) {
		this.flags = flags;
		// Ancestors are overwritten too, so searches that reach the parents skip the same
		// subtrees.
		if (parent != null)
			parent.setFlags(flags);
	}

	public void setElement(Element elem) {
		element = elem;
		if (element != null) {
			MutableString dir = element.getPrefix();
			// Group shapes carry grpSpPr instead of spPr, so it fills the same slot.
			spPr = element.getChild(dir, "spPr", 0);
			if (spPr == null)
				spPr = element.getChild(dir, "grpSpPr", 0);
			style = element.getChild(dir, "style", 0);
			blipFill = element.getChild(dir, "blipFill", 0);
			if (dir != null)
				dir.free();
		}
	}

	/**
	 * Replaces only spPr; style and blipFill stay as setElement found them.
	 */
	public void setParentStyle(Element spPr) {
		this.spPr = spPr;
	}

	// Flag 2 allows searching inside "ln" elements, flag 4 inside "extLst" elements
	public boolean isAllowedChild(Element elem) {
		// The test is on the element's own name under its own prefix: flags 0 skips both ln and
		// extLst, while flags 6 allows both.
		return ((flags & 2) != 0 || !hasLnChild(elem))
			&& ((flags & 4) != 0 || !hasExtLstChild(elem));
	}

	public boolean hasLnChild(Element elem) {
		MutableString dir = elem.getPrefix();
		boolean result = ((PathPattern)elem).matchesPath(dir, "ln");
		if (dir != null)
			dir.free();
		return result;
	}

	public boolean hasExtLstChild(Element elem) {
		MutableString dir = elem.getPrefix();
		boolean result = ((PathPattern)elem).matchesPath(dir, "extLst");
		if (dir != null)
			dir.free();
		return result;
	}

	@Override
	public void release() {
		// Each node holds a reference to its parent, and releasing the node frees it.
		if (parent != null) {
			parent.free();
			parent = null;
		}
	}
};
