/*
 * Undoable placement of a floating shape built from a retained style and anchored at a line start.
 * Redo inserts it with insertShape, passing null as the second argument, then restores the saved
 * z-order. Undo saves the z-order of the drawing found at the anchor and detaches it.
 */
package com.valroro.o2.formula;

class AddFloatingShapeAction extends EditCommand
{

	public AddFloatingShapeAction
	(
		DocumentEditor2 owner, EngineObject style,
		TextCursor anchor, double left, double top, double width, double height
	)
	{
		super(owner, com.valroro.datetime.ByteArrays.makeDescription(new com.valroro.text.MutableString("Add Floating Shape"), null));
		// A null style stays null and is passed on as null to insertShape; a non-null one is
		// released in dispose.
		this.shape = (EngineObject) ((style == null) ? null : style.retain());
		this.anchor = anchor.copyAtLineStart();
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.zOrder = 0;
	}

	@Override
	public void dispose()
	{
		if (this.anchor != null)
		{
			this.anchor.release();
			this.anchor = null;
		}
		
		if (this.shape != null)
		{
			this.shape.release();
			this.shape = null;
		}
	}

	@Override
	public boolean undo(UndoCookie shift)
	{
		TextCursor backup =
			this.anchor.copyWithFlag(1, com.valroro.datetime.Constants.TriState._invalid_bool);

		DrawingProps drawing = this.anchor.getNumberedField().getDrawingProps();
		
		// Save current z-order, then detach the drawing
		this.zOrder = drawing.getZOrder();
		drawing.detach();
		
		if (backup != null) backup.release();
		backup = null;
		drawing = null;
		
		if (shift != null) shift.setSelection(new TextRange(this.anchor, this.anchor));
		return true;
	}

	@Override
	public boolean redo(UndoCookie writer)
	{
		DrawingProps drawing = null;
		// insertShape returns the field that holds the new drawing; its DrawingProps supply the
		// fresh z-order that the saved one replaces.
		NumberedField shape2 = this.editor.insertShape(this.shape, null, this.anchor, this.left, this.top, this.width, this.height);
		
		drawing = shape2.getDrawingProps();
		propagateReplaced(this.zOrder, drawing.getZOrder(), drawing, true); // Restore saved z-order
		shape2 = null;
    drawing = null;
    return true;
	}
	
	public EngineObject shape = null; // owned
	public TextCursor anchor = null; // owned
	public double left = 0.0;
	public double top = 0.0;
	public double width = 0.0;
	public double height = 0.0;
	/**
	 * Zero until the first undo, so a redo before any undo restores z-order 0.
	 */
	public int zOrder = 0;
}
