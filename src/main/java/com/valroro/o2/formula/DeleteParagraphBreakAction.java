/*
 * Records the removal of a paragraph break so it can be undone and redone. saveState copies the
 * break run and the inherited character format of the paragraph at the saved position. redo
 * inserts a break there using that run, shifts annotations by +1 and reapplies the format; undo
 * deletes the break and shifts annotations by -1. onTextEdit keeps the cursor and the stored break
 * run current when nodes they refer to are replaced.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class DeleteParagraphBreakAction extends EditAction
{

	/**
	 * Saved cursor on paragraph that is to be deleted.
	 */
	public TextCursor position;
	
	/**
	 * Saved paragraph break run.
	 */
	public ShapeContainer2 paragraphBreak;
	
	
	/**
	 * Default formatting of target paragraph.
	 */
	public CharacterProps paragraphProps;
	
	
	/**
	 * Saves a copy of position at its line start.
	 */
	public DeleteParagraphBreakAction(DocumentEditor2 owner, TextCursor position)
	{
		super(owner, ByteArrays.wrap(new MutableString("Delete Paragraph Break"), null));
		
		// The action keeps its own cursor, which release disposes.
		this.position = position.copyAtLineStart();
		this.paragraphBreak = null;
		this.paragraphProps = null;
		
	}
	
	/**
	 * Apply changes to position
	 */
	@Override
	public void onTextEdit(int nodeId, int newId, BaseValue newRecord, boolean isSplitOp)
	{
		this.position.replaceNode(nodeId, newId, newRecord);
		// The stored run is swapped only when it is the node being replaced; it becomes a copy of
		// newRecord, or null when newRecord is null.
		if (this.paragraphBreak != null && this.paragraphBreak.getNodeId() == nodeId)
		{
			if (this.paragraphBreak != null)
			{
				this.paragraphBreak.dispose();
				this.paragraphBreak = null;
			}
			this.paragraphBreak = (ShapeContainer2) (newRecord == null ? null : newRecord.copy());
		}
	}
	
	/**
	 * Redo operation inserts a paragraph break at position
	 */
	@Override
	public boolean redo(UndoCookie undoStream)
	{
		TextCursor redoPosition = this.position.copy();
		// set the saved paragraph break run
		
		redoPosition.setRun(this.paragraphBreak);
		DataCell paragraph = this.owner.editor.insertParagraphBreak(redoPosition, true);
		// The +1 here mirrors the -1 in undo, so the two shifts cancel across an undo/redo pair.
		this.owner.editor.moveAnnotations(this.position.getPosition(), 1);
	
		// set formatting of target paragraph
		if (this.paragraphProps != null)
		{
			paragraph.applyFormatBoth(this.paragraphProps);
		}
	
		
		if (undoStream != null)
		{
			int depth = this.position.getPosition();
			// The selection covers one position past the break point, e.g. a break at 10 selects
			// 10 to 11.
			undoStream.recordSelection(new TextRange(this.owner.editor, depth, depth + 1));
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
		// delete the paragraph break at position
		this.position.release();
		
		// prepare runs before the break is deleted, so anything it captures reflects the paragraph
		// while the break still exists.
		this.prepare();
	
		this.owner.editor.deleteParagraphBreak(this.position);
		this.owner.editor.moveAnnotations(this.position.getPosition(), -1);
		if (undoStream != null)
		{
			undoStream.recordSelection(new TextRange(this.position.getNode(), this.position.getOffset(), this.position.getOffset() ));
			
		}
		return true;	
	}
	
	@Override
	public void saveState()
	{
		// Earlier copies are disposed first, so repeated calls do not leave the previous break run
		// or format behind.
		if (this.paragraphBreak != null)
		{
			this.paragraphBreak.dispose();
			this.paragraphBreak = null;
		}
		
		if (this.paragraphProps != null)
		{
			this.paragraphProps.dispose();
			this.paragraphProps = null;
		}
		
		DataCell paragraph = this.position.getParagraph();
		ShapeContainer2 breakRun = paragraph.getBreakRun();
		
		this.paragraphBreak = (ShapeContainer2) (breakRun == null ? null : breakRun.copy());
		
		CharacterProps characterProps = paragraph.getInheritedFormat(false); 
		// A null format is kept as null, and redo then skips reapplying formatting.
		this.paragraphProps = (CharacterProps) (characterProps == null ? null : characterProps.copy());
	}
	
	@Override
	public void release()
	{		
		if (this.position != null)
		{
			this.position.dispose();
			this.position = null;
		}
		
		if (this.paragraphBreak != null)
		{
			this.paragraphBreak.dispose();
			this.paragraphBreak = null;
		}
		
		// release the character property format of the paragraph
		if (this.paragraphProps != null)
		{
			this.paragraphProps.dispose();
			this.paragraphProps = null;
		}
	}

}
