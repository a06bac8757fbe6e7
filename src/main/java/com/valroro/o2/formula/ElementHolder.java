/*
 * Owns a list of items, created in the constructor, and an optional cached style declaration,
 * starting null. release frees the list's children before the list itself, then the declaration,
 * and leaves both fields null.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class ElementHolder extends BaseValue {
	
	public NodeList items;
	public XmlDeclaration cachedStyles;
	
	public ElementHolder() {
		this.items = ArchiveCodec.createList();
		this.cachedStyles = null;
	}

	@Override
	public void release() {
		ArchiveCodec.releaseChildren(items);
		if (items != null) {
			items.release();
			items = null;
		}
		if (cachedStyles != null) {
			cachedStyles.release();
			cachedStyles = null;
		}		
	}
}
