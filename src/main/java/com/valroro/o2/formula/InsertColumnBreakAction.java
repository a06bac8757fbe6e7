/*
 * Undoable insertion of a column break at a copy of the cursor moved to its line start. Both
 * directions first call normalizeToEnd on the target. Redo inserts the break at a copy and selects
 * from target to that copy. Undo deletes from target to a flagged copy and collapses the selection
 * at target.
 */
package com.valroro.o2.formula;

class InsertColumnBreakAction extends EditCommand
{

  public InsertColumnBreakAction(DocumentEditor2 owner, TextCursor cursor)
  {
    super(owner, com.valroro.datetime.ByteArrays.makeDescription(new com.valroro.text.MutableString("Insert Column Break"), null));
    this.target = cursor.copyAtLineStart();
  }

  @Override
  public void dispose()
  {
    if (this.target != null)
    {
      this.target.release();
      this.target = null;
    }
  }
  
  @Override
  public boolean undo(UndoCookie writer)
  {
    this.target.normalizeToEnd();
    TextCursor backup = this.target.copyWithFlag(1, com.valroro.datetime.Constants.TriState._invalid_bool);
    this.editor.document.deleteRange(this.target, backup, null);
    
    backup.release();
    backup = null;
    
    if (writer != null) writer.setSelection(new TextRange(this.target, this.target));
    return true;
  }
  
  @Override
  public boolean redo(UndoCookie writer)
  {
    this.target.normalizeToEnd();
    // end starts at target, and the selection set below spans target to wherever end stands after
    // the insert.
    TextCursor end = this.target.copy();
    
    this.editor.document.insertColumnBreak(end);
    if (writer != null) writer.setSelection(new TextRange(this.target, end));
    
    end.release();
    end = null;
    return true;
  }

	public TextCursor target = null;
}
