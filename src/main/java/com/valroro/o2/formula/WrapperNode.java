/*
 * Forwards an Escher record's content to one child record. setChild links the child back to this
 * node and copies its header. readContent runs the base read and prepare, then hands this header
 * to the child before the child reads, and writeContent gives the child this header's length
 * before writing. Size, visiting and header updates need child to be set.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class WrapperNode extends EscherRecord {

	public EscherRecord child;

	public WrapperNode() {
		child = null;
	}

	public @Override int getContentSize() {
		return super.getContentSize() + child.getContentSize();
	}

	public void setChild(EscherRecord child) {
		this.child = child;
		this.child.parent = this;
		initFromHeader(this.child.header);
	}

	public @Override void visitChildren(ShapeContainer visitor) {
		child.accept(visitor);
	}

	public @Override boolean readContent(ByteArrayReader reader) {
		boolean result = super.readContent(reader);
		prepare();
		child.initFromHeader(this.header);
		return result && child.readContent(reader);
	}

	public @Override boolean writeContent(BufferWriter writer) {
		child.header.length = header.length;
		return super.writeContent(writer) && child.writeContent(writer);
	}

	public void prepare() {
	}

	public @Override void updateHeaderSize() {
		super.updateHeaderSize();
		child.updateHeaderSize();
	}

	public @Override void dispose() {
		if (child != null) {
			child.release();
			child = null;
		}
	}
}
