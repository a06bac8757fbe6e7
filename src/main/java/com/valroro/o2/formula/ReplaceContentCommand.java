/*
 * Holds what a content replace needs: a line-start copy of the range cursor and a duplicate of the
 * selection text (null when none is given). Both are released on dispose; no undo or redo is added
 * here.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class ReplaceContentCommand extends UndoableCommand
{
  public TextCursor copiedRange;
  public MutableString selection;
  
  public ReplaceContentCommand(final DocumentEditor2 aModel, final MutableString aLabel, final TextCursor aRange, final MutableString aSelection)
  {
    super (aModel, aLabel);
    copiedRange = null;
    selection = null;
    copiedRange = (aRange.copyAtLineStart());
    selection = ((aSelection != null) ? (MutableString)aSelection.duplicate() : null);
  }
  
  @Override
  public void dispose ()
  {
    if (copiedRange != null)
    {
      copiedRange.releaseRef();
      copiedRange = null;
    }
    if (selection != null)
    {
      selection.releaseRef();
      selection = null;
    }
  }
}
