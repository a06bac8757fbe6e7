package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class DeleteSectionBreakAction extends EditAction
{
	/**
	 * Saved position on paragraph that is to be deleted.
	 */
	public TextCursor position;
	
	/**
	 * Type of section break that was deleted.
	 */
	public DocumentEnums.BreakType breakType;
	
	/**
	 * Node id of the deleted section.
	 */
	public int sectionIndex;
	
	
	public DeleteSectionBreakAction(DocumentEditor2 owner, TextCursor position)
	{
		super(owner, ByteArrays.wrap(new MutableString("Delete Section Break"), null));
		
		this.position = position.copyAtLineStart();
		this.breakType = DocumentEnums.BreakType._sbt_new_page;
		// These are placeholders until prepare reads the real section.
		this.sectionIndex = 0;
	}
	
	/**
	 * Saves the page type and node id of the section at position.
	 */
	@Override
	public void prepare()
	{
		// The section after the cursor's container is the one whose break is removed. Its page
		// type and id are needed to recreate it.
		SectionPage sectionTarget = this.position.getContainer().getNextSection();
		this.breakType = sectionTarget.getPageType();
		this.sectionIndex = sectionTarget.getNodeId();
	}
	
	@Override
	public void onTextEdit(int nodeId, int newId, BaseValue newRecord, boolean isSplitOp) 
	{
		this.position.replaceNode(nodeId, newId, newRecord);
	}
	
	/**
	 * Redo operation inserts a new section break at position
	 */
	@Override
	public boolean redo(UndoCookie undoStream)
	{
		// The cursor is released before use, as undo does.
		this.position.release();
		
		// copy and insert section break
		TextCursor redoPosition = this.position.copy();
		SectionPage section = this.owner.editor.insertSectionBreak(redoPosition, this.breakType);
		// Offsets recorded against the old section id move to the new section. sectionIndex
		// follows, so the next redo remaps from the current id.
		propagateReplaced(this.sectionIndex, section.getNodeId(), section, true);
		this.sectionIndex = section.getNodeId();
		
		if (undoStream != null)
			undoStream.recordSelection(new TextRange(this.position, redoPosition));
		
		if (redoPosition != null)
		{
			redoPosition.dispose();
		}
		return true;
	}
	
	@Override
	public boolean undo(UndoCookie undoStream)
	{
		// delete the section break at position
		this.position.release();
		
		this.owner.editor.deleteSectionBreak(this.position);
		
		if (undoStream != null)
			undoStream.recordSelection(new TextRange(this.position, this.position));
		
		return true;	
	}
	
	
	@Override
	public void release()
	{
		if (this.position != null)
		{
			this.position.dispose();
			this.position = null;
		}
	}
}
