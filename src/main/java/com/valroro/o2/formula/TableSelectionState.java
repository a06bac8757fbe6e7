/*
 * Undoable record of highlight changes kept in three node lists: selected, added and removed. undo
 * and redo walk the lists in the same order against the editor's model but swap the roles of the
 * first two. undo updates the selected entries and restores the added ones; redo restores the
 * selected entries and updates the added ones. In both steps each removed entry goes through
 * replaceHighlight, and the removed list is rebuilt from the non-null results. Subclasses fill the
 * lists, as RangeFormatCommand does through addCell and removeCell; dispose releases all three
 * lists with their children.
 */
package com.valroro.o2.formula;

import com.valroro.text.NodeList;

class TableSelectionState extends UndoableCommand
{
  protected NodeList selectedCells;
  protected NodeList addedCells;
  protected NodeList removedCells;
  
  public TableSelectionState(DocumentEditor2 aModel)
  {
    // No label is passed to the base command.
    super(aModel, null);
    
    selectedCells = com.valroro.datetime.ArchiveCodec.getDefaultState();
    addedCells = com.valroro.datetime.ArchiveCodec.getDefaultState();
    removedCells = com.valroro.datetime.ArchiveCodec.getDefaultState();
  }
  
  public void addCell(Highlight aHighlight)
  {
    // Stores the highlight's node rather than the highlight itself; undo and redo cast each entry
    // back to Highlight.
    com.valroro.datetime.ArchiveCodec.appendItem(addedCells, aHighlight.getNode(), false);
  }
  
  public void removeCell(Highlight aHighlight)
  {
    com.valroro.datetime.ArchiveCodec.appendItem(removedCells, aHighlight.getNode(), false);
  }
  
  public void undo()
  {
    DocumentEditor3 doc = getEditor().getModel();
    int count = com.valroro.datetime.ArchiveCodec.countItems(selectedCells);
    for (int i = 0; i < count; i++) {
      doc.updateHighlight((Highlight)com.valroro.datetime.ArchiveCodec.itemAt2(selectedCells, i));
    }
    count = com.valroro.datetime.ArchiveCodec.countItems(addedCells);
    for (int i = 0; i < count; i++) {
      doc.restoreHighlight((Highlight)com.valroro.datetime.ArchiveCodec.itemAt2(addedCells, i), true);
    }
    // Entries that replaceHighlight maps to null are dropped, so the removed list can shrink from
    // step to step; for example, three removed entries with one null result leave two.
    NodeList replaced = com.valroro.datetime.ArchiveCodec.getDefaultState();
    count = com.valroro.datetime.ArchiveCodec.countItems(removedCells);
    for (int i = 0; i < count; i++)
    {
      Highlight highlight = doc.replaceHighlight((Highlight)com.valroro.datetime.ArchiveCodec.itemAt2(removedCells, i));
      if (highlight != null) {
        com.valroro.datetime.ArchiveCodec.appendItem(replaced, highlight, false);
      }
    }
    // The old list and its children are released before the rebuilt list takes their place.
    com.valroro.datetime.ArchiveCodec.releaseChildren(removedCells);
    if (removedCells != null)
    {
      removedCells.releaseRef();
      removedCells = null;
    }
    removedCells = replaced;
  }
  
  /**
   * Mirror of undo, with restore and update applied the other way round to the selected and added
   * lists.
   */
  public void redo()
  {
    DocumentEditor3 doc = getEditor().getModel();
    int count = com.valroro.datetime.ArchiveCodec.countItems(selectedCells);
    for (int i = 0; i < count; i++) {
      doc.restoreHighlight((Highlight)com.valroro.datetime.ArchiveCodec.itemAt2(selectedCells, i), true);
    }
    count = com.valroro.datetime.ArchiveCodec.countItems(addedCells);
    for (int i = 0; i < count; i++) {
      doc.updateHighlight((Highlight)com.valroro.datetime.ArchiveCodec.itemAt2(addedCells, i));
    }
    // Rebuilt exactly as in undo, so after either step the removed list holds the model's latest
    // replacements.
    NodeList replaced = com.valroro.datetime.ArchiveCodec.getDefaultState();
    count = com.valroro.datetime.ArchiveCodec.countItems(removedCells);
    for (int i = 0; i < count; i++)
    {
      Highlight highlight = doc.replaceHighlight((Highlight)com.valroro.datetime.ArchiveCodec.itemAt2(removedCells, i));
      if (highlight != null) {
        com.valroro.datetime.ArchiveCodec.appendItem(replaced, highlight, false);
      }
    }
    com.valroro.datetime.ArchiveCodec.releaseChildren(removedCells);
    if (removedCells != null)
    {
      removedCells.releaseRef();
      removedCells = null;
    }
    removedCells = replaced;
  }
  
  @Override
  public void dispose()
  {
    com.valroro.datetime.ArchiveCodec.releaseChildren(selectedCells);
    if (selectedCells != null)
    {
      selectedCells.releaseRef();
      selectedCells = null;
    }
    com.valroro.datetime.ArchiveCodec.releaseChildren(addedCells);
    if (addedCells != null)
    {
      addedCells.releaseRef();
      addedCells = null;
    }
    com.valroro.datetime.ArchiveCodec.releaseChildren(removedCells);
    if (removedCells != null)
    {
      removedCells.releaseRef();
      removedCells = null;
    }
  }
}
