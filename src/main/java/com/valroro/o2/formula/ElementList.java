/*
 * Holds an ordered list of elements and answers lookups by scanning the items front to back,
 * stopping at the first item that gives a result. The lookups return a named child, a child whose
 * name equals one of up to four keys, an attribute value, or an attribute index mapped to a
 * tri-state. Items are appended through the archive helpers and dropped by clearItems or release.
 * Release also frees the list and sets it to null, so no lookup or add may follow it.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;

class ElementList extends BaseValue {
	public NodeList items = null;

	public ElementList() {
		items = new NodeList();
	}

	/**
	 * Looks only at the first child named name in each item; a later item is consulted only when
	 * every earlier one lacks that child, and an empty list gives null.
	 */
	public Element findFirst(String name) {
		Element result = null;
		int count = ArchiveCodec.countItems((ArrayValue)items);
		for (int i = 0; i < count; ++i) {
			result = ((Element)ArchiveCodec.itemAt2(items, i)).getChild(name, 0);
			if (result != null)
				break;
		}
		return result;
	}
	
	public Element findFirstMatching(String key1, String key2, String key3, String key4) {
		Element match = null;
		Element result = null;
		int count = ArchiveCodec.countItems((ArrayValue)items);
		for (int i = 0; i < count; ++i) {
			NodeList nodes = ((Element)ArchiveCodec.itemAt2(items, i)).getChildren();
			if (nodes != null) {
				int count2 = ArchiveCodec.countItems((ArrayValue)nodes);
				for (int k = 0; k < count2; ++k) {
					match = (Element)ArchiveCodec.itemAt2(nodes, k);
					// A null key is skipped, so callers may pass fewer than four names; the first
					// matching child of the first item that has one wins, and the check below ends
					// the outer loop.
					if ((key1 != null && ((PathPattern)match).equalsName(key1)) 
						|| (key2 != null && ((PathPattern)match).equalsName(key2)) 
						|| (key3 != null && ((PathPattern)match).equalsName(key3)) 
						|| (key4 != null && ((PathPattern)match).equalsName(key4))) {
						result = match;
						break;
					} 
				}
			}
			if (result != null)
				break;
		}
		return result;
	}

	public void clearItems() {
		ArchiveCodec.releaseChildren(items);
	}

	public void addItem(Element item) {
		ArchiveCodec.appendItem(items, item, true);
	}

	public MutableString findBody(String name) {
		MutableString result = null;
		int count = ArchiveCodec.countItems((ArrayValue)items);
		for (int i = 0; i < count; ++i) {
			result = ((Element)ArchiveCodec.itemAt2(items, i)).getAttributeValue(name);
			if (result != null)
				break;
		}
		return result;
	}

	public Constants.TriState getBoolValue(String name) {
		Constants.TriState result = Constants.TriState._invalid_bool;
		int index = indexOfAttr(name);
		// Attribute index 0 maps to _false and index 1 to _true; -1 (not found) or any higher
		// index, such as 2, leaves _invalid_bool.
		if (index != -1 && (index == 0 || index == 1))
			result = (index == 0) ? Constants.TriState._false : Constants.TriState._true;
		return result;
	}

	public int indexOfAttr(String name) {
		int index = -1;
		int count = ArchiveCodec.countItems((ArrayValue)items);
		for (int i = 0; i < count; ++i) {
			// Returns the index from the first item that knows the attribute, or -1 when none does
			// or the list is empty.
			index = ((Element)ArchiveCodec.itemAt2(items, i)).getAttributeIndex(name);
			if (index != -1)
				break;
		}
		return index;
	}

	/** Clears what a subclass read; the list itself keeps its items. */
	public void reset() {
	}

	@Override
	public void release() {
		// The children are released before the list itself is freed, and the field is then set to
		// null.
		ArchiveCodec.releaseChildren(items);
		if (items != null) {
			items.free();
			items = null;
		}
	}
};
