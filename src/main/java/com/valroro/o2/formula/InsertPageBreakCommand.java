/*
 * Undoable page-break command anchored at a cursor copied to a line start. redo makes a flagged
 * copy of that cursor, has the editor insert the range between the two cursors and reports a
 * collapsed range at the anchor. undo calls reinsertPageBreak at a copy of the anchor and reports
 * the span from the anchor to that copy. The anchor is released on dispose.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.Constants;

class InsertPageBreakCommand extends UndoableCommand
{
  public TextCursor document;
  
  public InsertPageBreakCommand(DocumentEditor2 aModel, TextCursor aDocument)
  {
    super(aModel, ByteArrays.fromText(new MutableString("Insert Page Break"), null));
    document = null;
    document = aDocument.copyAtLineStart();
  }
  
  @Override
  public boolean redo(UndoCookie aCookie)
  {
    document.release();
    TextCursor newCursor = document.copyWithFlag(1, Constants.TriState._invalid_bool);
    this.editor.insertRange(document, newCursor, null);
    if (newCursor != null) {
      newCursor.releaseRef();
    }
    if (aCookie != null) {
      aCookie.record(new TextRange(document, document));
    }
    return true;
  }
  
  @Override
  public boolean undo(UndoCookie aCookie)
  {
    TextCursor newCursor = document.copy();
    this.editor.reinsertPageBreak(newCursor);
    // The range is built while newCursor still holds its reference; the reference is released only
    // after recording.
    if (aCookie != null) {
      aCookie.record(new TextRange(document, newCursor));
    }
    if (newCursor != null) {
      newCursor.releaseRef();
    }
    return true;
  }
  
  @Override
  public void dispose()
  {
    if (document != null)
    {
      document.releaseRef();
      document = null;
    }
  }
}
