/*
 * Undoable command for a table placed after a line; it keeps a cursor copied to the start of that
 * line plus the requested row and column counts. redo finds the table just after the cursor,
 * deep-clones it and hands the live table to attachSchedule. When the table had to be reached
 * through a new cursor, redo also inserts the range between the two cursors. undo builds a table
 * of rowCount by columnCount at a copy of the cursor and appends the saved clone. The cursor and
 * the clone are both released on dispose.
 */
package com.valroro.o2.formula;

import com.valroro.text.MutableString;
import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.Constants;

class CreateTableCommand
  extends UndoableCommand
{
  public TextCursor document;
  public int rowCount;
  public int columnCount;
  public EmptyRecord3 createdTable;
  
  public CreateTableCommand(DocumentEditor2 aModel, TextCursor aDocument, int aRowCount, int aColumnCount)
  {
    super(aModel, ByteArrays.fromText(new MutableString("Create Table"), null));
    document = null;
    rowCount = 0;
    columnCount = 0;
    createdTable = null;
    document = aDocument.copyAtLineStart();
    rowCount = aRowCount;
    columnCount = aColumnCount;
    createdTable = null;
  }
  
  @Override
  public boolean redo(UndoCookie aCookie)
  {
    if (createdTable != null)
    {
      createdTable.releaseRef();
      createdTable = null;
    }
    // Example: with the cursor at index 5 the table is looked for at 6; if none is there, a
    // flagged copy of the cursor is made, index becomes 6 and the lookup is repeated through that
    // copy.
    int index = document.getIndex();
    Schedule schedule = document.getScheduleAt(index + 1);
    TextCursor newCursor = null;
    if (schedule == null)
    {
      newCursor = document.copyWithFlag(1, Constants.TriState._invalid_bool);
      index++;
      schedule = newCursor.getScheduleAt(index);
    }
    createdTable = ((EmptyRecord3)schedule.cloneDeep(true));
    this.editor.attachSchedule(schedule);
    // newCursor is released only after insertRange has used it; when the table was found directly
    // no range is inserted.
    if (newCursor != null)
    {
      this.editor.insertRange(document, newCursor, null);
      newCursor.releaseRef();
    }
    if (aCookie != null) {
      // Both ends are the same cursor, so the recorded range is collapsed at the line start.
      aCookie.record(new TextRange(document, document));
    }
    return true;
  }
  
  @Override
  public boolean undo(UndoCookie aCookie)
  {
    TextCursor newCursor = document.copy();
    Schedule schedule = this.editor.createTable(newCursor, rowCount, columnCount);
    if (newCursor != null) {
      newCursor.releaseRef();
    }
    // The clone appended here is the one saved by the last redo, so undo depends on redo having
    // run first.
    schedule.appendChild(createdTable);
    if (aCookie != null) {
      aCookie.record(new TextRange(schedule, 0, schedule.getLength()));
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
    if (createdTable != null)
    {
      createdTable.releaseRef();
      createdTable = null;
    }
  }
}
