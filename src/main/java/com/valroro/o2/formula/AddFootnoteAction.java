/*
 * Footnote command in which undo adds the footnote at a copy of copiedRange and calls updateNotes,
 * while redo deletes from copiedRange to a flagged copy and collapses the selection at
 * copiedRange. This is the reverse of the endnote command's pairing.
 */
package com.valroro.o2.formula;

class AddFootnoteAction extends ReplaceContentCommand
{

  public AddFootnoteAction(
    DocumentEditor2 owner,
    TextCursor selection,
    com.valroro.text.MutableString text)
  {
    super(owner, com.valroro.datetime.ByteArrays.makeDescription(new com.valroro.text.MutableString("Add Footnote"), null), selection, text);
  }

  @Override
  public void dispose() {}
  
  @Override
  public boolean redo(UndoCookie writer)
  {
    // As the history takes the note back (see UndoableCommand.accepts), this deletes from
    // copiedRange to this copy, then collapses the selection at copiedRange.
    TextCursor backup =
      this.copiedRange.copyWithFlag(1, com.valroro.datetime.Constants.TriState._invalid_bool);
      
    this.editor.document.deleteRange(this.copiedRange, backup, null);
    if (backup != null) backup.release();
    backup = null;
    
    if (writer != null) writer.setSelection(new TextRange(this.copiedRange, this.copiedRange));
    return true;
  }
  
  @Override
  public boolean undo(UndoCookie writer)
  {
    // end starts at copiedRange; after addFootnote the new selection runs from copiedRange to end.
    TextCursor end = this.copiedRange.copy();
    
    this.editor.addFootnote(end, this.selection);

    // Runs after the insert and before the selection is set, so updateNotes already sees the added
    // footnote.
    this.editor.document.updateNotes();
    if (writer != null) writer.setSelection(new TextRange(this.copiedRange, end));
    
    if (end != null) end.release();
    end = null;
    return true;
  }
}
