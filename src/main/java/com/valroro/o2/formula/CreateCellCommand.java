/*
 * Undoable command over one cell position in a row (delegate). redo deep-clones the cell at index
 * and then removes it from the row. undo inserts a fresh cell at the same index, appends the saved
 * clone into it and reports the cell's full span to the cookie. The clone is owned here and is
 * released before each new redo and on dispose.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ByteArrays;

class CreateCellCommand extends DelegateSwapper
{
  public int index;
  public StubRecord createdCell;

  public CreateCellCommand(DocumentEditor2 aModel, TableRow2 aRow, int aIndex)
  {
    super(aModel, aRow, ByteArrays.fromText(new MutableString("Create Cell"), null));
    
    index = 0;
    createdCell = null;
    index = aIndex;
    createdCell = null;
  }

  @Override
  public boolean redo(UndoCookie aCookie)
  {
    if (createdCell != null)
    {
      createdCell.releaseRef();
      createdCell = null;
    }
    createdCell = ((StubRecord)delegate.getCellAt(index).cloneDeep(true));
    delegate.removeCell(index);
    return true;
  }
  
  @Override
  public boolean undo(UndoCookie aCookie)
  {
    // Relies on the clone saved by a preceding redo; the new cell is created at the same index the
    // clone was taken from.
    CellRecord3 cell = delegate.insertCellAt(index);
    cell.appendChild(createdCell);
    if (aCookie != null) {
      aCookie.record(new TextRange(cell, 0, cell.getLength()));
    }
    return true;
  }
  
  @Override
  public void dispose()
  {
    if (createdCell != null)
    {
      createdCell.releaseRef();
      createdCell = null;
    }
  }
}
