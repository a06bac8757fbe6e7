/*
 * Keeps an ordered list of RecordNode cells for one sheet and finds, counts, inserts and removes
 * cells by their record type. Cells arrive in one of two ways: built from raw bytes by insertCell,
 * setCharCell and setNumber, or read from a byte stream by readCells. On the stream path each
 * record goes through appendCell and replaceCell, which can nest it under an earlier record
 * instead of appending it. The firstCell field holds the most recent record so that the next one
 * is tried against it first. Visitors and the visit methods walk the list in order, and some of
 * them delete cells while they walk. Hooks such as onCellEvent, flush, finish and getRowIndex do
 * little or nothing here and can be overridden.
 */
package com.valroro.o2.formula;

import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteSink;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.ByteArrayReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class CellStore extends BaseValue {

  /**
   * Children are released before the list itself, so no cell outlives the list that owned it.
   */
  @Override
  public void onRelease() {
    ArchiveCodec.releaseChildren(cells);
    if (cells != null) {
      cells.release();
      cells = null;
    }
  }

  public NodeList cells = null;
  /**
   * The owning builder; getContext and getRowHeight reach shared workbook data through it.
   */
  public WorkbookBuilder sheet = null;
  public RecordNode firstCell = null;

  public CellStore(WorkbookBuilder owner) {
    this.cells = ArchiveCodec.getDefaultState();
    this.sheet = owner;
    this.firstCell = null;
  }

  public WorkbookBuilder getSheet() {
    return this.sheet;
  }

  public RecordNode cellAt(int index) {
    return (RecordNode) ArchiveCodec.itemAt((ArrayValue) cells, index);
  }

  /**
   * Returns the cell at the position indexOf finds, or null when nothing matches.
   */
  public RecordNode findCell(char cellType, int matchIndex, int startIndex, int endIndex) {
    int index = indexOf(cellType, matchIndex, startIndex, endIndex);
    return index != -1 ? (RecordNode) ArchiveCodec.itemAt2(cells, index) : null;
  }

  public RecordNode findIn(char cellType, int startIndex, int endIndex) {
    return findCell(cellType, 0, startIndex, endIndex);
  }

  /**
   * matchIndex skips that many matches before one is returned. With types [A, B, A, A], indexOf(A,
   * 1, 0, MAX) skips position 0 and returns 2. endIndex is clamped to the last position, so
   * Integer.MAX_VALUE means "to the end". An empty list gives -1.
   */
  public int indexOf(char cellType, int matchIndex, int startIndex, int endIndex) {
    int count = ArchiveCodec.countItems2((ArrayValue) cells);
    int i;
    if (count > 0) {
      if (endIndex >= count) {
        endIndex = count - 1;
      }
      for (i = startIndex; i <= endIndex; i++) {
        if (((RecordNode) ArchiveCodec.itemAt2(cells, i)).getRecordType() == cellType) {
          if (matchIndex == 0) {
            return i;
          }
          matchIndex--;
        }
      }
    }
    return -1;
  }

  /**
   * The new cell is placed at index, and onCellEvent gets the position it ended up in. If index is
   * past the end, the reported position is the last one: with 3 cells after the insert and index
   * 10, it reports 2.
   */
  public void insertCell(char cellType, char flags, byte[] data, int index) {
    RecordNode newCell = new RecordNode();
    newCell.setRawData(cellType, flags, data);
    ArchiveCodec.setOrInsertAt(cells, newCell, index, false);
    onCellEvent(cellType, index >= ArchiveCodec.countItems2((ArrayValue) cells) ? ArchiveCodec.countItems2((ArrayValue) cells) - 1 : index, 1);
  }

  /**
   * The index does not advance, because each removal shifts the next cell into startIndex. With
   * types [A, A, B] and startIndex 0, it removes 2 cells and stops at B.
   */
  public int removeRun(char cellType, int startIndex) {
    int removedCount = 0;
    while (startIndex < ArchiveCodec.countItems2((ArrayValue) cells) && cellAt(startIndex).getRecordType() == cellType) {
      removeAt(startIndex);
      removedCount++;
    }
    return removedCount;
  }

  /**
   * Same placement and event rule as insertCell, but the cell is built from a Node body instead of
   * raw bytes.
   */
  public void setCellValue(char cellType, Node value, int index) {
    RecordNode newCell = new RecordNode();
    newCell.setRecordBody(cellType, value);
    ArchiveCodec.setOrInsertAt(cells, newCell, index, false);
    onCellEvent(cellType, index >= ArchiveCodec.countItems2((ArrayValue) cells) ? ArchiveCodec.countItems2((ArrayValue) cells) - 1 : index, 1);
  }

  public int indexOfFirst(char cellType) {
    return indexOf(cellType, 0, 0, Integer.MAX_VALUE);
  }

  public RecordNode findFirst(char cellType) {
    return findCell(cellType, 0, 0, Integer.MAX_VALUE);
  }

  /**
   * startIndex is passed as matchIndex, so the scan always begins at position 0 and returns the
   * startIndex-th match, counted from 0.
   */
  public int indexOfFrom(char cellType, int startIndex) {
    return indexOf(cellType, startIndex, 0, Integer.MAX_VALUE);
  }

  public RecordNode findFrom(char cellType, int startIndex) {
    return findCell(cellType, startIndex, 0, Integer.MAX_VALUE);
  }

  // Stores the char as two little-endian bytes.
  public void setCharCell(char cellType, char value, int index) {
    insertCell(cellType, (char) 2, new byte[]{(byte)(value & 0xFF), (byte)((value & 0xFF00) >>> 8)}, index);
  }

  /**
   * Writes the double as 8 bytes in IEEE 754 little-endian order. The flags value 8 matches the
   * buffer length, just as setCharCell passes 2 for its two bytes.
   */
  public void setNumber(char cellType, double value, int index) {
    byte[] buffer = new byte[8];
    ByteBuffer.wrap(buffer, 0, 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value);
    insertCell(cellType, (char) 8, buffer, index);
  }

  /**
   * Called after every insert with the cell's type, its position and a count of 1. It does nothing
   * here.
   */
  public void onCellEvent(char cellType, int index, int count) {
  }

  public void flush() {
  }

  /** Brings derived records up to date once the records are complete; a plain store has none. */
  public boolean finish() {
    return true;
  }

  /**
   * The same clamp as indexOf. If startIndex is at or past the end, the result is 0.
   */
  public int countMatches(char cellType, int startIndex, int endIndex) {
    int count = ArchiveCodec.countItems2((ArrayValue) cells);
    int matchCount = 0;
    if (startIndex < count) {
      if (endIndex >= count) {
        endIndex = count - 1;
      }
      for (int i = startIndex; i <= endIndex; i++) {
        RecordNode cell = (RecordNode) ArchiveCodec.itemAt2(cells, i);
        if (cell.getRecordType() == cellType) {
          matchCount++;
        }
      }
    }
    return matchCount;
  }

  /**
   * Returns indexOf's result: the position of the first match in the range, or -1. It is not a
   * count.
   */
  public int countFrom(char cellType, int startIndex, int endIndex) {
    return indexOf(cellType, 0, startIndex, endIndex);
  }

  public int countAll(char cellType) {
    return countMatches(cellType, 0, Integer.MAX_VALUE);
  }

  /**
   * The source cells are inserted at the front of the list, ahead of any cells already stored.
   */
  public void readFrom(NodeList source) {
    ArchiveCodec.insertAllAt(source, cells, 0, true);
  }

  // Attaches the new cell to the nearest earlier cell whose body accepts its type;
  // otherwise appends it to the list.
  public void replaceCell(RecordNode newCell) {
    boolean merged = false;
    // The new cell is tried against the latest record and then against each of that record's
    // parents in turn.
    if (firstCell != null) {
      RecordNode current = firstCell;
      char cellType = newCell.getRecordType();
      while (current != null) {
        Node body = current.getBody();
        if (body != null && body.acceptsChar(cellType)) {
          newCell.attachTo(current);
          merged = true;
          break;
        }
        current = current.getParent();
      }
    }
    if (!merged) {
      ArchiveCodec.appendItem(cells, newCell, false);
    }
    // The latest cell becomes the starting point for the next record, whether it was nested or
    // appended.
    firstCell = newCell;
  }

  /**
   * Any exception while reading counts as failure. A cell that fails is released and never added,
   * so the list holds only cells that read successfully.
   */
  public boolean appendCell(char recordType, char flags, int length, ByteArrayReader input) {
    RecordNode newCell = new RecordNode();
    boolean success = false;
    try {
      success = newCell.readRecord(recordType, flags, getContext(), length, input);
      if (success) {
        replaceCell(newCell);
      }
    } catch (java.lang.Exception e) {
      success = false;
    }
    if (!success && newCell != null) {
      newCell.release();
    }
    return success;
  }

  public void removeAt(int index) {
    ArchiveCodec.removeAt(cells, index, true);
  }

  public boolean matchCell(RecordNode cell, CharValue stringBuffer, BiffWriter output) {
    return cell.readBody(stringBuffer, output);
  }

  public CharValue getContext() {
    return sheet.getStrings();
  }

  /**
   * Writes the cells in list order and stops at the first one that fails. An empty list returns
   * true.
   */
  public boolean matchAll(BiffWriter br) {
    CharValue context = getContext();
    int count = ArchiveCodec.countItems((ArrayValue) cells);
    boolean success = true;
    for (int i = 0; i < count; i++) {
      RecordNode cell = (RecordNode) ArchiveCodec.itemAt2(cells, i);
      success = matchCell(cell, context, br);
      if (!success) {
        break;
      }
    }
    return success;
  }

  public boolean isValid(BiffWriter br) {
    return true;
  }

  public int size() {
    return ArchiveCodec.countItems2((ArrayValue) cells);
  }

  /**
   * Returns -1 here, which also disables row matching in acceptVisitor and acceptRowVisitor.
   */
  public int getRowIndex() {
    return -1;
  }

  /**
   * Passes the row index to the globals lookup; in this class that is always -1.
   */
  public int getRowHeight() {
    return getSheet().getGlobals().findVisibleSheetIndex(getRowIndex(), false);
  }

  // Reads records until the block opened by the first 0x0409/0x0809 record is closed
  // by its matching record of type 10.
  public boolean readCells(ByteArrayReader bq) {
    // level counts the open blocks and is raised for each 0x0409/0x0809 record, so nested blocks
    // need one closing record each.
    int level = 0;
    boolean top = true;
    ByteSink recordType = new ByteSink((char) 0);
    ByteSink flags = new ByteSink((char) 0);
    do {
      int pos = bq.getPosition();
      // Running out of input counts as success, even if a block is still open.
      if (!ErrorValues.checkRange(bq, recordType, flags)) {
        return true;
      }
      // The first record must open a block; otherwise reading stops with false. After that, every
      // record is accepted.
      if (!top || recordType.get() == 1033 || recordType.get() == 2057) {
        if (recordType.get() == 1033 || recordType.get() == 2057) {
          level++;
        }
        // The stream position taken before the header is passed as appendCell's length argument,
        // and appendCell's result is not checked.
        appendCell(recordType.get(), flags.get(), pos, bq);
        if (recordType.get() == 10) {
          level--;
          if (level == 0) {
            break;
          }
        }
        top = false;
      } else {
        return false;
      }
    } while (true);
    return true;
  }

  /**
   * Each cell is asked in list order, and the loop stops at the first result that is not
   * "allowed". That result is returned; an empty list returns "allowed". The other visit methods
   * follow the same rule but call different RecordNode methods.
   */
  public ValueTypes.ActionResult visitRange(char contextType, int startIndex, int endIndex) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    int count = ArchiveCodec.countItems((ArrayValue) cells);
    for (int i = 0; i < count && (result == ValueTypes.ActionResult._spreadsheet_action_allowed); i++) {
      result = ((RecordNode) ArchiveCodec.itemAt2(cells, i)).getSecondaryAction(this, i, contextType, startIndex, endIndex);
    }
    return result;
  }

  public ValueTypes.ActionResult visitFrom(char contextType, int startIndex, int endIndex) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    int count = ArchiveCodec.countItems((ArrayValue) cells);
    for (int i = 0; i < count && (result == ValueTypes.ActionResult._spreadsheet_action_allowed); i++) {
      result = ((RecordNode) ArchiveCodec.itemAt2(cells, i)).getAction(this, i, contextType, startIndex, endIndex);
    }
    return result;
  }

  public ValueTypes.ActionResult visitForward(char contextType, int matchStart, int matchEnd, int filterStart, int filterEnd) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    int count = ArchiveCodec.countItems((ArrayValue) cells);
    for (int i = 0; i < count && (result == ValueTypes.ActionResult._spreadsheet_action_allowed); i++) {
      result = ((RecordNode) ArchiveCodec.itemAt2(cells, i)).getActionExt(this, i, contextType, matchStart, matchEnd, filterStart, filterEnd);
    }
    return result;
  }

  public ValueTypes.ActionResult visitBackward(char contextType, int matchStart, int matchEnd, int filterStart, int filterEnd) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    int count = ArchiveCodec.countItems((ArrayValue) cells);
    for (int i = 0; i < count && (result == ValueTypes.ActionResult._spreadsheet_action_allowed); i++) {
      result = ((RecordNode) ArchiveCodec.itemAt2(cells, i)).getSecondaryActionExt(this, i, contextType, matchStart, matchEnd, filterStart, filterEnd);
    }
    return result;
  }

  /**
   * Reads from the cell at position 0, so the list must not be empty.
   */
  public int getFirstColumn() {
    return ((RecordNode) ArchiveCodec.itemAt2(cells, 0)).sizeWithFlags(false);
  }

  /**
   * A blank cell has null data and flags 0.
   */
  public void setBlank(char recordType, int index) {
    insertCell(recordType, (char) 0, null, index);
  }

  /**
   * Returns the first index at or after index whose cell type differs from ch. A cell of another
   * type must exist there, because cellAt is called with no end check.
   */
  public int skipChar(int index, char ch) {
    while (cellAt(index).getRecordType() == ch) {
      index++;
    }
    return index;
  }

  /**
   * The loop runs from the end so that removing cell i does not shift cells still to be visited.
   * Cells whose applyContext returns false are removed and released.
   */
  public void acceptVisitor(TextRange2 visitor) {
    visitor.setEnabled((getRowIndex() == visitor.getOffset()));
    visitor.setAttribute(this);
    for (int i = ArchiveCodec.countItems2((ArrayValue) cells) - 1; i >= 0; i--) {
      if (!((RecordNode) ArchiveCodec.itemAt2(cells, i)).applyContext(visitor)) {
        ArchiveCodec.removeAt(cells, i, true);
      }
    }
  }

  /**
   * Same backward walk and removal rule as acceptVisitor, using applyRange; the visitor is marked
   * hidden when the row index equals its index.
   */
  public void acceptRowVisitor(CellRange visitor) {
    visitor.setHidden(getRowIndex() == visitor.getIndex());
    visitor.setOwner(this);
    for (int i = ArchiveCodec.countItems2((ArrayValue) cells) - 1; i >= 0; i--) {
      if (!((RecordNode) ArchiveCodec.itemAt2(cells, i)).applyRange(visitor)) {
        ArchiveCodec.removeAt(cells, i, true);
      }
    }
  }

  public boolean isOpen() {
    return true;
  }
}
