/*
 * Undoable section-break command anchored at a cursor copied to a line start, together with the
 * break type to rebuild. redo reads the section after the cursor's container, saves its node id
 * and has the editor insert a section break. undo creates a section of breakType at a copy of the
 * cursor, then passes the saved id and the new section's id to propagateReplaced. undo therefore
 * depends on the id captured by the last redo.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ByteArrays;

class InsertSectionBreakCommand extends UndoableCommand
{
  public TextCursor document;
  public TextEnums.BreakType breakType;
  public int sectionIndex;
  
  public InsertSectionBreakCommand(DocumentEditor2 aModel, TextCursor aDocument, TextEnums.BreakType aType)
  {
    super(aModel, ByteArrays.fromText(new MutableString("Insert Section Break"), null));
    document = null;
    breakType = TextEnums.BreakType._sbt_new_page;
    sectionIndex = 0;
    document = aDocument.copyAtLineStart();
    breakType = aType;
    sectionIndex = 0;
  }
  
  @Override
  public boolean redo(UndoCookie aCookie)
  {
    document.release();
    SectionPage section = document.getContainer().getNextSection();
    // With no next section nothing is changed or recorded, and sectionIndex keeps its last value
    // (zero before any redo); redo still returns true.
    if (section != null)
    {
      sectionIndex = section.getNodeId();
      this.editor.insertSectionBreak(document);
      if (aCookie != null) {
        aCookie.record(new TextRange(document, document));
      }
    }
    return true;
  }
  
  @Override
  public boolean undo(UndoCookie aCookie)
  {
    document.release();
    TextCursor newCursor = document.copy();
    SectionPage section = this.editor.createSection(newCursor, breakType);
    // The old id saved by redo and the id of the freshly created section are handed on together,
    // so holders of the old id can be pointed at the new section.
    propagateReplaced(sectionIndex, section.getNodeId(), section, true);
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
