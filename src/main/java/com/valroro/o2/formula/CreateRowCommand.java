/*
 * Undoable command over one row position in a table (schedule). redo deep-clones the row at index
 * and then removes it. undo inserts a fresh row at that index, appends the saved clone into it and
 * reports the row's full span to the cookie. The clone is owned here and is released before each
 * new redo and on dispose.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ByteArrays;

class CreateRowCommand
  extends TableCommand
{
  public int index;
  public TableTerminator createdRow;
  
  public CreateRowCommand(DocumentEditor2 aModel, Schedule aTable, int aIndex)
  {
    super(aModel, aTable, ByteArrays.fromText(new MutableString("Create Row"), null));
    index = 0;
    createdRow = null;
    index = aIndex;
    createdRow = null;
  }
  
  @Override
  public boolean redo(UndoCookie aCookie)
  {
    if (createdRow != null)
    {
      createdRow.releaseRef();
      createdRow = null;
    }
    createdRow = ((TableTerminator)(schedule.getRowAt(index)).cloneDeep(true));
    schedule.removeRow(index);
    return true;
  }
  
  @Override
  public boolean undo(UndoCookie aCookie)
  {
    // insertRowWithUndo returns the new row at index, which then receives the clone saved by the
    // last redo.
    TableRow2 row = schedule.insertRowWithUndo(index);
    row.appendChild(createdRow);
    if (aCookie != null) {
      aCookie.record(new TextRange(row, 0, row.getLength()));
    }
    return true;
  }
  
  @Override
  public void dispose()
  {
    if (createdRow != null)
    {
      createdRow.releaseRef();
      createdRow = null;
    }
  }
}
