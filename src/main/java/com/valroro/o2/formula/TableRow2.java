package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrays;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Layout node for a table row.
 *
 * <p>Manages the row's cells and row-level properties.</p>
 */
public class TableRow2 extends LayoutNode2
{
  /**
   * Serialized as one byte.
   */
  public boolean repeatHeader = false;
  
  /**
   * Preferred row width.
   */
  public double preferredWidth = 0.0;
  
  /**
   * Serialized as one byte after the 8-byte preferredWidth.
   */
  public boolean keepTogether = false;
  
  /**
   * Reference-counted; setShading retains the new value and dispose releases it.
   */
  public CellLink shading = null;
  protected TableBorders borders = null;

  /**
   * Creates table row layout node.
   */
  public TableRow2()
  {
    super();
    
    TableRow2.this.repeatHeader = false;
    TableRow2.this.preferredWidth = 0;
    TableRow2.this.keepTogether = false;
    TableRow2.this.shading = null;
    TableRow2.this.borders = null;
  }

  @Override
  public BaseValue getHost()
  {
    // The returned value is retained, so the caller must release it.
    CellLink host = getShading();
    return (host == null) ? null : host.retain();
  }

  @Override
  public LayoutNode2 newInstance()
  {
    return new TableRow2();
  }

  /**
   * Creates a table terminator node.
   *
   * @return new terminator instance
   */
  @Override
  public LayoutNode2 createCopy()
  {
    // Returns a new TableTerminator, not a copy of this row.
    return new TableTerminator();
  }

  /**
   * Computes serialized size.
   *
   * @param owner serialization owner
   * @return byte size including row properties
   */
  @Override
  public int computeByteSize(OwnedDirtyFlag owner)
  {
    // Adds 10 bytes: 1 for repeatHeader, 8 for the double preferredWidth and 1 for keepTogether.
    // This must match readFrom and writeTo.
    int total = super.computeByteSize(owner);
    total++;
    total += 8;
    total++;
    return total;
  }

  /**
   * Sets preferred row width.
   *
   * @param width preferred width
   * @param keepTogether keep-together flag
   */
  public void setPreferredWidth(double width, boolean keepTogether)
  {
    // setUpdating returns the previous state, which is restored on exit.
    boolean selected = setUpdating(true);
    DocumentEditor2 editor = getDocument();
    // An undoable command is recorded only while tracking; the change itself is applied either
    // way.
    if (editor.isTracking()) {
      CursorState2 cursorState = (CursorState2)new SetRowPropertiesAction(editor, TableRow2.this, width, keepTogether)
        .autorelease();
      editor.pushCommand(cursorState);
    }
    // repeatHeader is always set to true by this call.
    notifyRowProperties(true, width, keepTogether);
    setUpdating(selected);
  }

  /**
   * Collects row content as text, followed by a line break unless this is the last row.
   *
   * @param builder optional output buffer
   * @param deep passed on to the base implementation
   */
  @Override
  public void collectInto(TextBuilder builder, boolean deep)
  {
    super.collectInto(builder, deep);
    // Every row but the last ends with "\r\n".
    if (getIndexInParent() < parent.getChildCount() - 1) {
      ArchiveCodec.appendIfNotNull(builder == null
                      ? new TextBuilder()
                      : builder, new MutableString("\r\n"));
    }
  }

  /**
   * Sets font name for row content.
   *
   * @param name font name to set
   */
  public void setFontName(MutableString name)
  {
    boolean selected = setUpdating(true);
    DocumentEditor2 editor = getDocument();
    editor.history.beginBatch();
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      CellRecord3 cell = (CellRecord3)getChild(i);
      cell.setFontName(name);
    }
    // One undo entry covers the change to all cells.
    editor.history.finishPending(ByteArrays.localize(new MutableString("Set Row Text Font Name"), null));
    setUpdating(selected);
  }

  /**
   * Sets the shading link, retaining the new value and releasing the old one.
   *
   * @param shading new value
   */
  public void setShading(CellLink shading)
  {
    BaseValue shadingCopy = null;
    // Assigning the same object does nothing, so it is never released before being retained.
    // Passing null clears and releases the current value.
    if (TableRow2.this.shading != shading) {
      if (TableRow2.this.shading != null) {
        TableRow2.this.shading.release();
        TableRow2.this.shading = null;
      }
      shadingCopy = shading != null ? shading.retain() : shadingCopy;
      TableRow2.this.shading = (CellLink)shadingCopy;
    }
  }

  /**
   * Sets background shading for all cells of the row.
   *
   * @param borders shading to apply
   */
  public void setBackgroundShading(CellBorders borders)
  {
    boolean selected = setUpdating(true);
    DocumentEditor2 editor = getDocument();
    // A batch is opened first so that the single entry closing it below covers every cell change.
    editor.history.beginBatch();
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      CellRecord3 cell = (CellRecord3)getChild(i);
      // Each cell gets its own retained reference. The caller's reference is released after the
      // loop, so this method takes ownership of borders.
      cell.applyFormat(borders == null ? null : (CellBorders)borders.retain());
    }
    if (borders != null) {
      borders.release();
    }
    editor.history.finishPending(ByteArrays.localize(new MutableString("Set Row Background Shading"), null));
    setUpdating(selected);
  }

  /**
   * Applies a table style's row shading to all cells of the row. The caller keeps its reference
   * (setBackgroundShading takes ownership of what it is given, so a retained one is passed).
   *
   * @param style row shading, or null
   */
  public void setStyle(CellBorders style)
  {
    setBackgroundShading(style == null ? null : (CellBorders)style.retain());
  }

  /**
   * Sets the row borders, retaining the new value and releasing the old one.
   *
   * @param borders new borders
   */
  public void setBorders(TableBorders borders)
  {
    BaseValue bordersCopy = null;
    if (borders != TableRow2.this.borders) {
      if (TableRow2.this.borders != null) {
        TableRow2.this.borders.release();
        TableRow2.this.borders = null;
      }
      bordersCopy = borders != null ? borders.retain() : bordersCopy;
      TableRow2.this.borders = ((TableBorders)bordersCopy);
    }
  }

  /**
   * Sets row properties and notifies the row listener.
   *
   * @param repeatHeader first row property flag
   * @param preferredWidth preferred row width
   * @param keepTogether keep-together flag
   */
  public void notifyRowProperties(boolean repeatHeader, double preferredWidth, boolean keepTogether)
  {
    DocumentEditor2 editor = getDocument();
    // The fields are set before the listener is told, and the layout is refreshed last.
    setRowProperties(repeatHeader, preferredWidth, keepTogether);
    editor.rowListener.notifyRowProperties(TableRow2.this, repeatHeader, preferredWidth, keepTogether);
    refreshLayout(true, true);
  }

  /**
   * Applies a cell layout to a cell and releases the template.
   *
   * @param targetCell cell to update
   * @param template layout to apply
   */
  public void setCellLayout(CellRecord3 targetCell, BaseValue template)
  {
    DocumentEditor2 editor = getDocument();
    // The template is applied only when there is no layout and the holder has content. It is
    // released in every case, so ownership passes to this method.
    if ((editor.layout == null) && (((ContentHolder)editor.contentHolder).content != null))
    {
      CellLayout sourceLayout = (CellLayout)template;
      // The cell keeps its own retained reference; the template reference is released below.
      targetCell.layout = ((CellLayout)(sourceLayout == null ? null : sourceLayout.retain()));
      DataCell cellData = (DataCell)targetCell.getChildAt(0);
      cellData.bindSource(sourceLayout.getChildAt(0));
    }
    if (template != null) {
      template.release();
    }
  }

  @Override
  public void readFrom(byte[] buffer, ByteBuf stream, OwnedDirtyFlag owner)
  {
    super.readFrom(buffer, stream, owner);
    
    // Reads in the same order as writeTo: a flag byte, a little-endian 8-byte double, then a flag
    // byte, 10 bytes in all.
    TableRow2.this.repeatHeader = (buffer[stream.position()] != 0);
    if (stream != null) {
      stream.setPosition(stream.position() + 1);
    }
    TableRow2.this.preferredWidth = ByteBuffer.wrap(buffer, stream.position(), 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
    if (stream != null) {
      stream.setPosition(stream.position() + 8);
    }
    TableRow2.this.keepTogether = (buffer[stream.position()] != 0);
    if (stream != null) {
      stream.setPosition(stream.position() + 1);
    }
  }

  public CellLink getShading()
  {
    return TableRow2.this.shading;
  }

  public boolean isRepeatHeader()
  {
    return TableRow2.this.repeatHeader;
  }

  public double getPreferredWidth()
  {
    return TableRow2.this.preferredWidth;
  }

  public boolean isKeepTogether()
  {
    return TableRow2.this.keepTogether;
  }

  /**
   * Returns the number of cells in the row.
   *
   * @return cell count
   */
  public int getCellCount()
  {
    return ArchiveCodec.countItems((ArrayValue)children);
  }

  /** The row's cells (its children), not copied. */
  public NodeList getCells()
  {
    return getChildren();
  }

  /**
   * Computes total span of all cells in row.
   *
   * @return total span
   */
  public int getTotalWidth()
  {
    // Sum of the cell spans; spans 1, 2 and 1 give 4.
    int total = 0;
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      CellRecord3 cell = (CellRecord3)getChild(i);
      total += cell.getColumnSpan();
    }
    return total;
  }

  /**
   * Resets all row properties to defaults.
   */
  public void resetRowProperties()
  {
    notifyRowProperties(false, 0.0, false);
  }

  /**
   * Reports the properties of each cell to the row listener.
   */
  public void refreshCellLayout()
  {
    DocumentEditor2 editor = getDocument();
    if (editor.layout != null)
    {
      int count = getChildCount();
      for (int i = 0; i < count; i++)
      {
        CellRecord3 cell = (CellRecord3)getChildAt(i);
        // Only overridden cells report extra values. A locked cell reports a fraction, an unlocked
        // one reports minutes, and all other values stay 0.
        boolean override = cell.isOverride();
        boolean locked = false;
        double fraction = 0.0D;
        int minutes = 0;
        if (override)
        {
          locked = cell.isLocked();
          if (locked) {
            fraction = cell.getFraction();
          } else {
            minutes = cell.getWidthTwips();
          }
        }
        editor.rowListener.onCellProperties(cell, override, locked, minutes, fraction);
      }
    }
  }

  /**
   * Updates cell offsets based on current arrangement.
   */
  public void updateCellOffsets()
  {
    // Offsets are running totals of spans; spans 2, 1 and 3 give offsets 0, 2 and 3.
    int position = 0;
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      CellRecord3 cell = (CellRecord3)getChildAt(i);
      cell.setOffset(position);
      position += cell.getColumnSpan();
    }
  }

  /**
   * Sets all row properties at once.
   *
   * @param repeatHeader first row property flag
   * @param preferredWidth preferred row width
   * @param keepTogether keep-together flag
   */
  /**
   * The row height the reader gives (w:trHeight): whether there is one, its value in inches and
   * whether it is exact. They are the three row properties the layout reads as such (FrameLayout2:
   * repeatHeader sets the height, preferredWidth is it, keepTogether keeps the row from growing).
   */
  public void setHeight(boolean hasHeight, double height, boolean exact)
  {
    setRowProperties(hasHeight, height, exact);
  }

  public void setRowProperties(boolean repeatHeader, double preferredWidth, boolean keepTogether)
  {
    TableRow2.this.repeatHeader = repeatHeader;
    TableRow2.this.preferredWidth = preferredWidth;
    TableRow2.this.keepTogether = keepTogether;
  }

  @Override
  public void writeTo(byte[] buffer, ByteBuf stream, OwnedDirtyFlag owner)
  {
    super.writeTo(buffer, stream, owner);
    // The layout must match readFrom: the repeatHeader byte, then the little-endian double, then
    // the keepTogether byte.
    buffer[stream.position()] = (byte)(TableRow2.this.repeatHeader ? 1 : 0);
    if (stream != null) {
      stream.setPosition(stream.position() + 1);
    }
    ByteBuffer.wrap(buffer, stream.position(), 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(TableRow2.this.preferredWidth);
    if (stream != null) {
      stream.setPosition(stream.position() + 8);
    }
    buffer[stream.position()] = (byte)(TableRow2.this.keepTogether ? 1 : 0);
    if (stream != null) {
      stream.setPosition(stream.position() + 1);
    }
  }

  /**
   * Returns the row-end character for the last position of the row.
   */
  @Override
  public char getCharAt(int i)
  {
    // The last position of the row's range returns '\007'. For example, with start 10 and length
    // 5, position 14 returns it.
    return (getStart() + getLength() - 1 > i) ? super.getCharAt(i) : '\007';
  }

  /**
   * Inserts cell at specified position.
   *
   * @param columnIndex position to insert cell
   * @return inserted cell node
   */
  public CellRecord3 insertCell(int columnIndex)
  {
    boolean selected = setUpdating(true);
    DocumentEditor2 editor = getDocument();
    if (editor.isTracking()) {
      CursorState2 cursorState = (CursorState2)new CreateCellCommand(editor, TableRow2.this, columnIndex)
        .autorelease();
      editor.pushCommand(cursorState);
    }
    CellRecord3 cell = insertCellAt(columnIndex);
    setUpdating(selected);
    return cell;
  }

  /**
   * Inserts cell and updates layout at specified position.
   *
   * @param columnIndex position to insert cell
   * @return inserted cell node
   */
  public CellRecord3 insertCellAt(int columnIndex)
  {
    DocumentEditor2 editor = getDocument();
    CellRecord3 cell = addCell(columnIndex);
    // The value returned here is released inside setCellLayout.
    BaseValue content = fetchCellData(columnIndex);
    setCellLayout(cell, content);
    editor.commitLayout();
    // A positive length tells relayout that text was inserted.
    relayout(cell.getStart(), cell.getLength(), false, false);
    return cell;
  }

  public BaseValue fetchCellData(int columnIndex)
  {
    DocumentEditor2 editor = getDocument();
    Schedule scheduleView = (Schedule)parent;
    int rowIndex = getIndexInParent();
    BaseValue cellData;
    if (editor.layout != null)
    {
      int sheetIndex = scheduleView.getTableIndex();
      int columnStartIndex = scheduleView.getSectionIndex();
      // With a layout, placement is handed to it and no cell data is returned.
      editor.layout.placeCell(sheetIndex, columnStartIndex, rowIndex, columnIndex);
      cellData = null;
    }
    else if (((ContentHolder)editor.contentHolder).content != null)
    {
      Table tableData = (Table)scheduleView.style;
      cellData = ((ContentHolder)editor.contentHolder).content.createCell(tableData, rowIndex, columnIndex);
    }
    else
    {
      cellData = null;
    }
    // Keep a reference for the caller, which releases it.
    if (cellData != null) {
      cellData.retain();
    }
    refreshCellLayout();
    return cellData;
  }

  @Override
  public void dispose()
  {
    if (TableRow2.this.shading != null)
    {
      TableRow2.this.shading.release();
      TableRow2.this.shading = null;
    }
    if (TableRow2.this.borders != null)
    {
      TableRow2.this.borders.release();
      TableRow2.this.borders = null;
    }
  }

  /**
   * Deletes cell at specified index.
   *
   * @param columnIndex position of cell to delete
   */
  public void deleteCell(int columnIndex)
  {
    boolean selected = setUpdating(true);
    // An index at or past the child count does nothing.
    if (columnIndex < getChildCount()) {
      DocumentEditor2 editor = getDocument();
      if (editor.isTracking()) {
        DeleteCellAction action = new DeleteCellAction(editor, TableRow2.this, columnIndex);
        action.prepare();
        editor.pushCommand((CursorState2)action.autorelease());
      }
      removeCell(columnIndex);
    }
    setUpdating(selected);
  }

  /**
   * Removes cell and updates layout at specified index.
   *
   * @param columnIndex position of cell to remove
   */
  public void removeCell(int columnIndex)
  {
    DocumentEditor2 editor = getDocument();
    CellRecord3 cell = (CellRecord3)getChildAt(columnIndex);
    // Start and length are captured before removal; relayout then gets the negated length.
    int start = cell.getStart();
    int length = cell.getLength();
    removeChildAt(columnIndex);
    updateCellOffsets();
    notifyCellRemoval(columnIndex);
    editor.commitLayout();
    relayout(start, -length, true, false);
  }

  /**
   * Notifies the row listener of cell removal at specified index.
   *
   * @param columnIndex position of removed cell
   */
  public void notifyCellRemoval(int columnIndex)
  {
    DocumentEditor2 editor = getDocument();
    editor.rowListener.notifyCellRemoval(TableRow2.this, columnIndex);
    refreshCellLayout();
  }

  /**
   * Sets background color for all cells of the row.
   *
   * @param argb color value
   */
  public void setBackgroundColor(int argb)
  {
    boolean selected = setUpdating(true);
    DocumentEditor2 editor = getDocument();
    editor.history.beginBatch();
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      CellRecord3 cell = (CellRecord3)getChild(i);
      cell.setColor(argb);
    }
    editor.history.finishPending(ByteArrays.localize(new MutableString("Set Row Background Color"), null));
    setUpdating(selected);
  }

  public CellRecord3 addCell(int pos)
  {
    CellRecord3 cell = new CellRecord3();
    insertChild((LayoutNode2)cell.autorelease(), pos);
    // The offsets of the cells after pos shift by the new cell's span.
    updateCellOffsets();
    return cell;
  }

  @Override
  public int computeLength()
  {
    // One extra position for the row-end character returned by getCharAt.
    return super.computeLength() + 1;
  }

  public CellRecord3 getCellAtOffset(int position)
  {
    CellRecord3 matchingCell = null;
    int startOffset = 0;
    int count = ArchiveCodec.countItems((ArrayValue)children);
    for (int i = 0; i < count; i++)
    {
      CellRecord3 currentCell = (CellRecord3)ArchiveCodec.itemAt2(children, i);
      // Each cell covers the half-open range from its start to start plus span. With spans 2 and
      // 3, position 2 hits the second cell, and position 5 or beyond gives null.
      if ((startOffset <= position) && (position < startOffset + currentCell.getColumnSpan()))
      {
        matchingCell = currentCell;
        break;
      }
      startOffset += currentCell.getColumnSpan();
    }
    return matchingCell;
  }

  public int getCellIndexAtOffset(int position)
  {
    CellRecord3 cell = getCellAtOffset(position);
    // Returns -1 when no cell covers the position.
    return cell != null ? getChildIndex(cell) : -1;
  }

  @Override
  public int getSpan()
  {
    if (!spanValid)
    {
      super.getSpan();
      
      // The cached span counts one extra for the row-end position, matching computeLength.
      cachedSpan += 1;
    }
    return cachedSpan;
  }

  /** The number of cells in the row (see getCellCount). */
  public int size()
  {
    return getCellCount();
  }

  public CellRecord3 getCellAt(int index)
  {
    return (CellRecord3) getChildAt(index);
  }

  public CellRecord3 cellAt(int index)
  {
    return getCellAt(index);
  }

  /** The row's first document position (its start), as the table's row lookups and relayouts use it. */
  public int getOffset()
  {
    return getStart();
  }

  /** How many document positions the row covers (its length). */
  public int getRowSpan()
  {
    return getLength();
  }
}
