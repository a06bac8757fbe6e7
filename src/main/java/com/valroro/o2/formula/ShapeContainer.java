package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.NodeList;

class ShapeContainer extends BaseValue {

	public ShapeContainer parent;
	public NodeList items;

	public ShapeContainer() {
		parent = null;
		// The item list exists from construction until dispose.
		items = ArchiveCodec.getDefaultState();
	}

	public PlaceholderNode2 createLeaf() {
		return null;
	}

	/**
	 * The item is held, not retained, while it is visited: a record's release frees it at once
	 * (GroupShape, DrawingRecord), and the records stay their document's.
	 */
	public void add(BaseValue item) {
		ArchiveCodec.appendItem(items, item, false);
	}

	public void remove(PlaceholderNode2 node) {
		if (node != null) {
			ArchiveCodec.releaseChildren(node.items);
			node.release();
		}
	}

	public boolean handle(BaseValue item, byte[] data, ByteBuf buf) {
		// Passed up the parent chain. The root returns false.
		return (parent != null) ? parent.handle(item, data, buf) : false;
	}

	public void removeChild(BaseValue item) {
		ArchiveCodec.removeLast(items, false);
	}

	public @Override void dispose() {
		// Releases the items first, then the list itself.
		ArchiveCodec.releaseChildren(items);
		if (items != null) {
			items.release();
			items = null;
		}
	}
}
