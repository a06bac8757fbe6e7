/*
 * Wraps a DrawingProps with a number, serializing the drawing after the base node data and passing
 * its shape to the document's image renderer when appended at a cursor. The number sets the order
 * used by NumberedFieldComparator, and setNumberAndUpdate also writes it to the shape.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

public class NumberedField extends ShapeContainer2 {
	
	public DrawingProps drawing = null;
	public int number = 0;
	
	public DrawingProps getDrawing() {
		return drawing;
	}

	public DrawingProps getDrawingProps() {
		return drawing;
	}
	
	public int getNumber() {
		return number;
	}

	/**
	 * Needs drawing set; a field without one throws a NullPointerException here.
	 */
	public boolean isRestart() {
		return drawing.isRestartFlag();
	}
	
	/**
	 * Writes the number to the shape's order as well as to this field, then clears the container's
	 * drawings; the container must be a DocumentEditor3 or the cast fails.
	 */
	public void setNumberAndUpdate(int p_number) {
		drawing.getShape().setOrder(p_number);
		number = p_number;
		
		((DocumentEditor3)getContainer()).clearDrawingsNonEmpty();
	}
	
	public void setNumber(int p_number) {
		number = p_number;
	}
	
	@Override
	public LayoutNode2 newInstance() {
		return new NumberedField();
	}
	
	@Override
	public int computeByteSize(OwnedDirtyFlag context) {
		return super.computeByteSize(context) + drawing.computeByteSize(context);
	}
	
	@Override
	public void appendTo(TextCursor p_cursor, BaseValue inValue) {
		
		EngineObject shape = drawing.getShape();
		
		if(shape != null) {
			
			DiagramShape2 drawingShape = (DiagramShape2)shape;
			DocumentEditor2 doc = getDocument();
			
			double x = drawing.getX();
			double y = drawing.getY();
			
			double w = drawing.getWidth();
			double h = drawing.getHeight();
			
			// Pictures are placed with their picture data; other shapes are placed only when
			// kindOf gives a known kind.
			if(drawingShape instanceof PictureShape2)
				doc.imageRenderer.placePicture((PictureShape2)drawingShape, p_cursor, x, y, w, h, ((PictureShape2)drawingShape).picture);
			else {
				ShapeTypes.ShapeKind kind = EngineObject.kindOf(drawingShape);
				
				if(kind != ShapeTypes.ShapeKind.st_unknown)
					doc.imageRenderer.placeShape(drawingShape, kind, p_cursor, x, y, w, h);
			}
			
			int changes = -516;
			
			drawingShape.copyAttributes(drawingShape, changes);
		}
		
		// inValue is released here, so the caller gives up ownership of it.
		if(inValue != null)
			inValue.release();
	}
	
	@Override
	public void copyStateTo(LayoutNode2 p_dest, FlagSet p_options) {
		super.copyStateTo(p_dest, p_options);
		
		NumberedField copy = (NumberedField)p_dest;
		copy.number = number;
		// The copy gets its own duplicate drawing, owned by the copy.
		copy.drawing = drawing.duplicate();
		copy.drawing.setOwner(copy);
	}
	
	@Override
	public void mergeFrom(LayoutNode2 source, boolean recursive) {
		super.mergeFrom(source, recursive);
		
		NumberedField sourceNdf = (NumberedField)source;
		// Syncing is skipped when the document has no shape manager.
		if (getDocument().shapeManager != null)
			getDocument().shapeManager.syncDrawing(sourceNdf.drawing.getSource(), drawing.getIndex(), drawing, recursive);
	}
	
	@Override
	public void readFrom(byte[] p_buf, ByteBuf p_ptr, OwnedDirtyFlag context) {
		super.readFrom(p_buf, p_ptr, context);
		
		drawing = new DrawingProps(this);
		drawing.readFrom(p_buf, p_ptr, context);
	}
	
	@Override
	public void writeTo(byte[] p_buf, ByteBuf p_ptr, OwnedDirtyFlag context) {
		super.writeTo(p_buf, p_ptr, context);
		drawing.writeTo(p_buf, p_ptr, context);
	}
	
	@Override
	public void dispose() {	
		// The drawing is detached from this field, not released.
		if(drawing != null)
			drawing.detach(this);
	}
	
	public NumberedField() {
		drawing = null;
		number = 0;
	}
}
