package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

class DrawingWriter extends ShapeWriterBase {
	/** The shape built from the drawing record being read; DrawnShape positions and styles it. */
	public EngineObject currentShape = null;
	/** The client anchor of the current shape; it stays with the writer, not the shape. */
	public EmptyRecord2 anchor = null;
	/**
	 * The innermost group being read: the shapes of a shape group (0xF003) after its own group
	 * shape are added to it. A top-level group is held by the writer until its shape group closes,
	 * when it becomes the current shape.
	 */
	public ParentShape group = null;

	public DrawingWriter(CellFormatVisitor buffers) {
		super(buffers);
	}

	@Override
	public boolean readValue(BaseValue buffer,byte[] bytes,ByteBuf pos) {
		boolean was=super.readValue(buffer,bytes,pos);
		if (!was)
			was=readValueWith(buffer,bytes,pos,((CellFormatVisitor)visitor).formatSettings);
		return was;
	}

	/**
	 * Reads one property of the shape's property table (a TextPropertyRecord: id in its header's
	 * charValue, value in length) onto the current shape: fill colour (385), line colour (448),
	 * line width (459, EMU), the fill switch (447: fFilled bit 4, use bit 20) and the line switch
	 * (511: fLine bit 3, use bit 19). Other properties, other records and a writer without a
	 * current drawing shape are not read (false). settings are the options the document is read with.
	 */
	public boolean readValueWith(BaseValue buffer, byte[] bytes, ByteBuf pos, ExportOptions settings) {
		if (!(buffer instanceof TextPropertyRecord) || !(currentShape instanceof DiagramShape2))
			return false;
		DiagramShape2 shape=(DiagramShape2)currentShape;
		TextPropertyRecord prop=(TextPropertyRecord)buffer;
		int id=prop.header.charValue;
		int value=prop.length;
		if (id==385 || id==448) {
			PackedColor color=new PackedColor();
			color.loadFrom(prop);
			int rgba=packColor(color);
			color.release();
			if (id==385) shape.setSolidColor(rgba);
			else shape.setLineColor(rgba);
			return true;
		}
		if (id==459) {
			shape.setStrokeWidth(value/12700.0);
			return true;
		}
		if (id==447) {
			if ((value&0x100000)!=0) shape.setFilled((value&0x10)!=0);
			return true;
		}
		if (id==511) {
			if ((value&0x80000)!=0) shape.setStroked((value&0x8)!=0);
			return true;
		}
		return false;
	}

	@Override
	public int packColor(PackedColor color) {
		int result=
			((color.red&0xff)<<24)|
			((color.green&0xff)<<16)|
			((color.blue&0xff)<<8)|
			0xff;
		if (color.glow) {
		}
		return result;
	}

	@Override
	public void applyMargin(MarginItem margin, MutableString name) {
	}

	@Override
	public void applyAdjustment(DiagramShape2 shape, int adjustIndex, double value) {
		if (shape instanceof FreeformShape) {
			FreeformShape freeformShape=(FreeformShape)shape;
			adjustIndex=ShapeUtils2.resolveConnectorIndex(freeformShape, adjustIndex);
			adjustIndex=ActSerializer.mapArrowAdjustIndex(freeformShape,adjustIndex);
			value=ShapeUtils2.computeDelay(freeformShape, adjustIndex, value);
			value=ActSerializer.adjustArrowAdjustment(freeformShape,adjustIndex,value);
			freeformShape.setAdjustValue(adjustIndex, value);
		}
	}

	/** The group new shapes go into, or null at the top level. */
	public ParentShape currentParent() {
		return group;
	}

	/**
	 * A group read from a group shape container (DrawnShape): it goes into the current group, or is
	 * held by the writer at the top level, and the shapes after it are added to it. The caller keeps
	 * its own reference.
	 */
	public void addShape(ParentShape shape) {
		shape.retain();
		if (group != null)
			group.appendChild(shape);
		group = shape;
	}

	/**
	 * A shape group (0xF003) closes: its group is finished and later shapes go to the group holding
	 * it; a finished top-level group is the shape read.
	 */
	@Override
	public void removeChild(BaseValue item) {
		if (item instanceof ShapeGroup3 && group != null) {
			ParentShape done = group;
			group = done.getParent() instanceof ParentShape ? (ParentShape) done.getParent() : null;
			if (group == null)
				currentShape = done;
		}
		super.removeChild(item);
	}

	public void setAnchor(EmptyRecord2 anchor) {
		this.anchor = anchor;
	}

	@Override
	public void release() {
		// nothing
	}

}
