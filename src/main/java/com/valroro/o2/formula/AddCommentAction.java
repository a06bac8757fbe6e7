/*
 * Undoable insertion of a comment at the start of a range. Redo inserts the retained text with the
 * level captured at construction briefly in force, and stores the new paragraph; undo detaches
 * that paragraph and clears it.
 */
package com.valroro.o2.formula;

class AddCommentAction extends ParagraphFormatCommand
{

  public AddCommentAction(
    DocumentEditor2 owner, TextRange range,
    com.valroro.text.MutableString text)
  {
    super(owner, com.valroro.datetime.ByteArrays.makeDescription(new com.valroro.text.MutableString("Add Comment"), null));
    this.commentRange = range.collapseToStart();
    this.commentText =
      (com.valroro.text.MutableString) ((text != null) ? text.retain() : null);
    // Captured once, so every redo inserts at the level that was current when the command was
    // built.
    this.restoreLevel = this.getLevel();
  }

  @Override
  public void dispose()
  {
    if (this.commentRange != null)
    {
      this.commentRange.release();
      this.commentRange = null;
    }
    
    if (this.commentText != null)
    {
      this.commentText.release();
      this.commentText = null;
    }
  }

  @Override
  public boolean undo(UndoCookie shift)
  {
    this.editor.document.detachField(this.paragraph);
    this.setParagraph((Comment2) null);
    return true;
  }

  @Override
  public boolean redo(UndoCookie writer)
  {
    int level = this.getLevel();
    
    this.setLevel(this.restoreLevel);
    this.setParagraph(
      this.editor.document.insertComment(this.commentRange, this.commentText));

    // The caller's level is put back, so redo changes only the stored paragraph.
    this.setLevel(level);
    return true;
  }

  public TextRange commentRange = null;
  public com.valroro.text.MutableString commentText = null; // owned
  public int restoreLevel = 0;
}
