package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.text.MutableString;

/**
 * Redo removes the comment and keeps the instance the document returns; undo reinserts that
 * instance.
 */
class DeleteCommentAction extends ParagraphFormatCommand
{
	public DeleteCommentAction(DocumentEditor2 owner, Comment2 comment)
	{
		super(owner, ByteArrays.wrap(new MutableString("Delete Comment"), null), comment);
	}

	@Override
	public boolean redo(UndoCookie stream)
	{
		// get the range and text of the comment
		// remove the comment and keep the returned one
		int depth = this.getLevel();
		
		// set the depth to the comment index
		this.setLevel(this.paragraph.index);
		
		TextRange range = this.paragraph.getRange();
		
		MutableString text = this.paragraph.getText(Integer.MAX_VALUE);
		// delete the comment
		Comment2 deleted = editor.removeComment(range, text);
		// From here on, paragraph refers to the removed comment that undo reinserts.
		this.setParagraph(deleted);
		
		this.setLevel(depth);
		
		
		if (range != null)
		{
			range.dispose();
		}
		if (text != null)
		{
			text.dispose();
		}
		
		return true;
	}
	
	@Override
	public boolean undo(UndoCookie stream)
	{
		// re-insert comment
		editor.reinsertComment(this.paragraph);
		
		return true;
	}
	
	@Override
	public void release()
	{
		// nothing to release
	}
}
