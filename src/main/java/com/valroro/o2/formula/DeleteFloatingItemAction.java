package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.text.MutableString;

/**
 * Stores undo/redo info for delete drawing operations
 */
class DeleteFloatingItemAction extends LayerReferenceAction
{
	/**
	 * item that was deleted
	 */
	public DiagramShape2 floatingItem;
	/**
	 * position where item was anchored
	 */
	public TextCursor position;
	
	public DeleteFloatingItemAction(DocumentEditor2 owner, DrawingProps referenceNode)
	{
		super(owner, referenceNode, ByteArrays.wrap(new MutableString("Delete Floating Item"), null));
		EngineObject shape = referenceNode.getShape();
		// The shape is copied at construction, so what redo reinserts is the shape as it was when
		// the action was created.
		this.floatingItem = (DiagramShape2) (shape == null ? null : shape.copy());
		
		this.position = null;
	}
	
	@Override
	public void prepare()
	{
		// The cursor is taken from the anchoring paragraph and raised to the root.
		this.position = this.layerRef.getParagraph().createCursor();
		this.position.ascendToRoot();
	}

	/**
	 * Re-inserts the saved item; this.layerRef then points to the new node.
	 */
	@Override
	public boolean redo(UndoCookie undoStream)
	{
		// insert drawing item at saved position
		TextCursor redoPosition = this.position.copy();
	
		// The bounding box is read from layerRef here, before layerRef is replaced below.
		double x = this.layerRef.getLeft();
		double y = this.layerRef.getTop();
		double w = this.layerRef.getWidth();
		double h = this.layerRef.getHeight();
		
		// insert the item with the saved bounding box
		NumberedField field;
		// Pictures are reinserted from their image data; any other shape goes through
		// insertShapeAt.
		if (this.floatingItem instanceof PictureShape2)
		{
			PictureShape2 picture = (PictureShape2) this.floatingItem;
			field = editor.insertFloatingImage(redoPosition, x, y, w, h, picture.picture);	
		}
		else
		{
			field = document.insertShapeAt((EngineObject) this.floatingItem, redoPosition, x, y, w, h);
		}
		DiagramShape2 redoDrawing = (DiagramShape2) field.drawing.getShape();
		redoDrawing.copyAttributes(floatingItem, -4);
	
		// The old layer index is read before layerRef is swapped, so offsets can be remapped from
		// it to the new item's index.
		int depth = this.layerRef.getLayerIndex();
		
		// point layerRef at the inserted item and remap offsets from the old index
		if (this.layerRef != null)
		{
			this.layerRef.dispose();
			this.layerRef = null;	
		}
		this.layerRef = (field.drawing != null ? field.drawing.copy() : null);
		propagateReplaced(depth, this.layerRef.getLayerIndex(), this.layerRef, true);
		
		if (redoPosition != null)
		{
			redoPosition.dispose();
		}
		
		return true;
	}	
	
	@Override
	public boolean undo(UndoCookie undoStream)
	{
		this.layerRef.restore();
	
		return true;
	
	}
	
	@Override
	public void release()
	{
		if (this.floatingItem != null)
		{
			this.floatingItem.dispose();
			this.floatingItem = null;
		}
		
		if (this.position != null)
		{
			this.position.dispose();
			this.position = null;
		}
	}
}
