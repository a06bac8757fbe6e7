/*
 * In prepare, sorts the document's highlights against the span between two cursors into the added
 * and removed lists of TableSelectionState. That base class's undo and redo then apply the lists.
 * The cookie is ignored and both steps always report success. The cursors are held as passed in,
 * and dispose releases nothing.
 */
package com.valroro.o2.formula;

class RangeFormatCommand
  extends TableSelectionState
{
  protected TextCursor end;
  protected TextCursor start;
  
  public RangeFormatCommand(DocumentEditor2 aModel, TextCursor aStart, TextCursor aEnd)
  {
    super(aModel);
    start = null;
    end = null;
    start = aStart;
    end = aEnd;
  }
  
  @Override
  public void prepare()
  {
    DocumentEditor2 model = getEditor();
    if (model != null)
    {
      int s = start.getPosition();
      int e = end.getPosition();
      DocumentEditor3 doc = model.getModel();
      int count = doc.countHighlights();
      for (int i = 0; i < count; i++)
      {
        Highlight highlight = doc.getHighlight(i);
        int hs = highlight.getStart();
        int he = highlight.getEnd();
        // highlights fully inside the range are added, overlapping ones are removed
        if ((s <= hs) && (he <= e)) {
          addCell(highlight);
        } else if ((s <= he) && (hs <= e)) {
          removeCell(highlight);
        }
      }
    }
  }
  
  @Override
  public boolean redo(UndoCookie aCookie)
  {
    redo();
    return true;
  }
  
  @Override
  public boolean undo(UndoCookie aCookie)
  {
    undo();
    return true;
  }

  
  @Override
  public void dispose() {
	 
  }
}
