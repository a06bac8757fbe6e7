/*
 * Undoable paragraph-format command that owns a duplicate of the paragraph it targets, swaps it
 * through setParagraph and releases it on dispose. The level accessors do not touch that
 * paragraph; they read and write the level directly on the editor.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;

class ParagraphFormatCommand
  extends UndoableCommand
{
  public Comment2 paragraph = null;
  
  public ParagraphFormatCommand(DocumentEditor2 aModel, MutableString aLabel)
  {
    super(aModel, aLabel);
    paragraph = null;
  }
  
  public ParagraphFormatCommand(DocumentEditor2 aModel, MutableString aLabel, Comment2 aParagraph)
  {
    super(aModel, aLabel);

    paragraph = ((aParagraph != null) ? (Comment2)aParagraph.duplicate() : null);
  }
  
  @Override
  public void dispose()
  {
    if (paragraph != null)
    {
      paragraph.releaseRef();
      paragraph = null;
    }
  }
  
  public void setLevel(int aLevel)
  {
    getEditor().setLevel(aLevel);
  }
  
  public void setParagraph(Comment2 aParagraph)
  {
    // Passing the paragraph already held is a no-op, so the held copy is not released while still
    // in use; passing null just clears it.
    if (aParagraph != paragraph)
    {
      if (paragraph != null)
      {
        paragraph.releaseRef();
        paragraph = null;
      }
      paragraph = ((aParagraph != null) ? (Comment2)aParagraph.duplicate() : null);
    }
  }
  
  public int getLevel()
  {
    return getEditor().getLevel();
  }
}
