package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * The OfficeArt drawing of a slide (the DgContainer inside its RT_Drawing record): read and
 * written as one record, and the target the binary shape helpers add shapes to.
 */
class DrawingData extends BaseValue {
	public ContainerNode2 container;
	/** The load context the drawing was read under; not owned. */
	public ShapeContext context;

	public DrawingData() {
		this.container = new SlideDrawingContainer();
		this.context = null;
	}

	public boolean read(ByteArrayReader reader) {
		return container.read(reader);
	}

	public boolean write(BufferWriter writer) {
		return container.write(writer);
	}

	public void bindContext(ShapeContext context) {
		this.context = context;
	}

	/** Visits the drawing's records into node. */
	public void fillNode(ShapeContainer node) {
		container.accept(node);
	}

	@Override
	public void dispose() {
		if (container != null) {
			container.dispose();
			container = null;
		}
		context = null;
	}
}
