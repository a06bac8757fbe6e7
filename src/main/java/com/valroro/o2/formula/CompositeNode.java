/*
 * Extends the base node with a list of LeafNode children. Read and write handle the children after
 * the base fields, with a char count in front of them; dispose releases each child and then the
 * list.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class CompositeNode extends BaseNode {
	public NodeList children = null;
	public boolean enabled = true;
	public boolean visible = true;
	/** The series' fill and line colors; -256 while none is set. */
	public int color = -256;
	public int lineColor = -256;

	public CompositeNode() {
		this.children = ArchiveCodec.getDefaultState();
		this.enabled = true;
		this.visible = true;
	}

	/** The series name is the node's payload. */
	public void setName(MutableString name) {
		setPayload(name);
	}

	@Override
	public int serializedSize() {
		return super.serializedSize();
	}

	/**
	 * Returns the child at index, or creates a LeafNode and pads the list with nulls up to index
	 * to place it; the creation reference is released after padWithNulls.
	 */
	public LeafNode childAt(int index) {
		LeafNode child = (LeafNode) ArchiveCodec.itemAt((ArrayValue) this.children, index);
		if (child == null) {
			child = new LeafNode();
			ArchiveCodec.padWithNulls(this.children, index, child);
			if (child != null) child.release();
		}
		return child;
	}

	@Override
	public boolean read(RecordReader reader) {
		boolean ok = super.read(reader);
		// The count is a char, so at most 65535 children are read.
		char count = ArchiveCodec.charOf(reader);
		for (int index = 0; index < count; index++, index = (char) index) {
			LeafNode child = new LeafNode();
			// Once ok is false, later children are no longer read, but each one is still appended.
			if (ok && child.read(reader)) {
				ok = true;
			} else {
				ok = false;
			}
			ArchiveCodec.appendItem(this.children, child, false);
		}
		return ok;
	}

	@Override
	public boolean write(BiffWriter writer) {
		boolean res = super.write(writer) &&
			ArchiveCodec.writeCharPair(writer, (char) ArchiveCodec.countItems2((ArrayValue) this.children));
		int count = ArchiveCodec.countItems((ArrayValue) this.children);
		for (int index = 0; index < count; index++) {
			LeafNode child = (LeafNode) ArchiveCodec.itemAt2(this.children, index);
			// After the first failed write, the remaining children are skipped.
			res = res && child.write(writer);
		}
		return res;
	}

	@Override
	public void dispose() {
		ArchiveCodec.releaseChildren(this.children);
		if (this.children != null) {
			this.children.release();
			this.children = null;
		}
	}
}
