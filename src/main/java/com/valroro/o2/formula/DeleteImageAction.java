/*
 * Records a picture removal so it can be replayed. The constructor copies the picture and calls
 * prepare at once; when the picture's shape is a DiagramShape2, prepare saves a root-level cursor
 * at the picture and a clone of that shape. redo rebuilds a picture at the cursor, either from the
 * clone's stored picture data or from its preset geometry and position, and stores the result in
 * image. undo calls addToDocument on the current image, and release disposes all three saved
 * objects.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.SheetObject;
import com.valroro.text.MutableString;

class DeleteImageAction extends EditAction
{
	public PictureShape image;

	/**
	 * saved position of the picture
	 */
	public TextCursor position;

	/**
	 * copy of the drawing that was deleted
	 */
	public DiagramShape2 anchor;

	
	public DeleteImageAction(DocumentEditor2 owner, PictureShape image)
	{
		super(owner, ByteArrays.wrap(new MutableString("Delete Image"), null));
		this.image = (PictureShape) (image == null ? null : image.copy());
		this.position = null;
		this.anchor = null;
		// prepare runs here, so position and anchor are set before any redo; if the shape is not a
		// DiagramShape2, both stay null.
		this.prepare();
	}

	@Override
	public void prepare()
	{
		EngineObject drawing = this.image.getShape();
		if (drawing != null && drawing instanceof DiagramShape2)
		{
			this.position = this.image.createCursor();
			this.position.ascendToRoot();
				
			// save the drawing so it can be re-created if necessary
			this.anchor = (DiagramShape2) (drawing == null ? null : drawing.cloneFor(drawing.owner));
		}
	}

	@Override
	public boolean redo(UndoCookie undoStream)
	{
		// re-create the image at the saved position, for static and dynamic pictures
		
		if (this.position == null)
		{
			// With no saved position nothing is re-created, yet redo still reports success.
			return true;
		}
		
		if (this.image != null)
		{
			this.image.dispose();
			this.image = null;
		}
		
		TextCursor redoPosition = this.position.copy();
		// This branch is tested first, because anchor is declared DiagramShape2, so every non-null
		// anchor would otherwise take the preset-geometry branch.
		if (this.anchor instanceof PictureShape2)
		{
			SheetObject element = ((PictureShape2) this.anchor).picture;
			this.image = owner.editor.insertPicture(redoPosition, element);
		}
		else if (this.anchor instanceof DiagramShape2)
		{
			DocumentEnums.ShapeKind presetGeometry = this.anchor.getShapeKind();
			MutableString shapeName = ShapeBuilder.presetGeometryName(presetGeometry);
			double left = this.anchor.getPosX();
			double top = this.anchor.getPosY();
		
			this.image = owner.editor.insertPicture(redoPosition, presetGeometry, shapeName, left, top);
		}
		
		if (this.image != null)
			this.image.copy();	
		
		if (undoStream != null)
		{
			// The recorded selection runs from the saved cursor to the copy used for insertion.
			undoStream.recordSelection(new TextRange(this.position, redoPosition));
		}
		
		if (redoPosition != null)
		{
			redoPosition.dispose();
		}
		return true;
	}

	@Override
	public boolean undo(UndoCookie undoStream)
	{
		this.image.addToDocument();
	
		if (undoStream != null)
		{
			undoStream.recordSelection(new TextRange(this.position, this.position));
		}
		return true;
	}

	@Override
	public void release()
	{
		if (this.image != null)
		{
			this.image.dispose();
			this.image = null;
		}
	
		if (this.position != null)
		{
			this.position.dispose();
			this.position = null;
		}
	
		if (this.anchor != null)
		{
			this.anchor.dispose();
			this.anchor = null;
		}
	}
}
