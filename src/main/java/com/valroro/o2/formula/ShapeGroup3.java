/*
 * A container record with header version 0x0F, instance 0 and type 0xF003, whose children are
 * ShapeStyle records. Content size adds each child's getSize to the base size, and visitChildren
 * hands the visitor to each child in order. readContent builds children through createChild until
 * header.length bytes are consumed, and writeContent emits the base content then each child in
 * order. createChild returns null in this class.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.NodeList;

/**
 * Shape Group
 */
class ShapeGroup3 extends EscherRecord {

	public NodeList children2;

	public ShapeGroup3() {
		children2 = null;
		initHeader((byte) 0x0F, (char) 0, (char) 0xF003);
		children2 = ArchiveCodec.getDefaultState();
	}

	public @Override int getContentSize() {
		int size = super.getContentSize();
		int count = ArchiveCodec.countItems(children2);
		for (int i = 0; i < count; i++) {
			size += ((ShapeStyle) ArchiveCodec.itemAt2(children2, i)).getSize();
		}
		return size;
	}

	public @Override void visitChildren(ShapeContainer visitor) {
		int count = ArchiveCodec.countItems(children2);
		for (int i = 0; i < count; i++) {
			((ShapeStyle) ArchiveCodec.itemAt2(children2, i)).accept(visitor);
		}
	}

	public @Override boolean readContent(ByteArrayReader reader) {
		boolean result = super.readContent(reader);
		// start is taken after the base content, so only child bytes count against header.length.
		int start = reader.position();
		// Children are read until the size declared in the header is consumed or a read fails.
		while (result && (reader.position() - start) < header.length) {
			ShapeStyle child = createChild();
			if (result && child.read(reader)) {
				result = true;
			} else {
				result = false;
			}
			// A child whose read failed is still appended, so dispose releases it with the others.
			ArchiveCodec.appendItem(children2, child, false);
		}
		return result;
	}

	public @Override boolean writeContent(BufferWriter writer) {
		boolean result = super.writeContent(writer);
		int count = ArchiveCodec.countItems(children2);
		for (int i = 0; i < count; i++) {
			ShapeStyle child = (ShapeStyle) ArchiveCodec.itemAt2(children2, i);
			result = result && child.write(writer);
		}
		return result;
	}

	public ShapeStyle createChild() {
		return null;
	}

	public @Override void dispose() {
		ArchiveCodec.releaseChildren(children2);
		if (children2 != null) {
			children2.release();
			children2 = null;
		}
	}
}
