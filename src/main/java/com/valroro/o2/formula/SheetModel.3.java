package com.valroro.o2.formula;

import com.valroro.o2.formula.CellTypes.FormatProperty;
import com.valroro.o2.formula.StyleTypes.HorizAlignHolder;
import com.valroro.o2.formula.FunctionEnums.HorizAlignKind;
import com.valroro.o2.formula.StyleTypes.MatchMode;
import com.valroro.o2.formula.StyleTypes.SearchScope;
import com.valroro.o2.formula.FunctionEnums.StructureType;
import com.valroro.o2.formula.StyleTypes.VertAlignHolder;
import com.valroro.o2.formula.FunctionEnums.VertAlignKind;
import com.valroro.o2.formula.CellEnums.CellType;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.ValueTypes.DisplayKind;
import com.valroro.o2.formula.ValueTypes.NegativeStyle;
import com.valroro.o2.formula.ValueTypes.Underline;
import com.valroro.o2.formula.ValueTypes.ValueSet;
import com.valroro.o2.formula.ValueTypes.Visibility;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.ColorMath;
import com.valroro.o2.formula.datetime.OffsetPoint;
import com.valroro.o2.formula.datetime.UndoEntries;
import com.valroro.datetime.CurrencyHolder;
import com.valroro.datetime.CurrencyType;
import com.valroro.o2.formula.datetime.formats.DateHolder;
import com.valroro.datetime.DefaultDatePattern;
import com.valroro.datetime.DefaultTimePattern;
import com.valroro.o2.formula.datetime.formats.TimeHolder;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.ListBase;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

public class SheetModel extends BaseValue
{
  public MutableString selection = null;
  public Visibility visibility = Visibility._svs_visible;
  public double columnWidth = 0.0;
  public double defaultColWidth = 0.0;
  public OffsetPoint format = null;
  public boolean autoRecalc = true;
  public boolean showHeaders = true;
  public SelectionSet columnLayout = null;
  public int activeRow = 0;
  public NodeList columnInfos = null;
  public NodeList cellTable = null;
  public int frozenRows2 = 0;
  public int protectionFlags = 0;
  public SheetHandle printer = null;
  public Cursor2 changeListener = null;
  protected CellStyleRefs cache = null;

  /**
   * Copies a colCount by rowCount block from sourceSheet at leftCol, topRow to this sheet at
   * offsetCol, offsetRow. option is passed to each cell copy.
   */
  public void copyCells(
    final StructureType _st, SheetModel sourceSheet, 
    final int leftCol, final int topRow,
    final int offsetCol, final int offsetRow,
    final int colCount, final int rowCount,
    final boolean option)
  {
    // Every source cell is copied into this list before any destination cell is written. A block
    // moved within one sheet onto an overlapping area therefore still reads the original cells,
    // not ones this loop has already overwritten.
    NodeList cellMatrix = ArchiveCodec.getDefaultState();
    final int rows = topRow + rowCount;
    for (int row = topRow; row < rows; row++)
    {
      final int cols = leftCol + colCount;
      for (int col = leftCol; col < cols; col++)
      {
        final FormulaCell3 cell = sourceSheet.getCell2(col, row);
        FormulaCell3 formulaCell = null;
        if ( cell != null )
        {
          formulaCell = new FormulaCell3(this, cell, option);
        }
        
        // Empty source cells go in as null so the list stays in row-major step with the block. The
        // write loop below then clears the matching destination cell.
        ArchiveCodec.appendItem(cellMatrix, formulaCell, true);
        if ( formulaCell != null )
        {
          // Only this local hold is dropped. The copy is read back from the list below, so the
          // list's hold keeps it alive until releaseChildren.
          formulaCell.release();
        }
      }
    }

    CellBounds cellBounds = new CellBounds();
    cellBounds.setFlagged(false);
    cellBounds.setStatus(_st);
    cellBounds.setFirstRow(offsetRow);
    cellBounds.setLastRow(offsetRow + rowCount - 1);
    cellBounds.setFirstColumn(offsetCol);
    cellBounds.setLastColumn(offsetCol + colCount - 1);
    // Offsets are destination minus source: copying from column 2, row 5 to column 4, row 1 gives
    // a column offset of 2 and a row offset of -4. Last row and column are inclusive, so offsetRow
    // 1 with rowCount 3 covers rows 1 to 3.
    cellBounds.setColumnOffset(offsetCol - leftCol);
    cellBounds.setRowOffset(offsetRow - topRow);
    cellBounds.setStartLine(sourceSheet);
    cellBounds.setEndLine(this);
    int idx = 0;
    
    final int endRow = offsetRow + rowCount;
    for (int row = offsetRow; row < endRow; row++)
    {
      final int endColumn = offsetCol + colCount;
      for (int col = offsetCol; col < endColumn; col++)
      {
        // Read in the same row-major order as the fill loop, so the nth item is the cell for the
        // same relative position.
        FormulaCell3 cell = (FormulaCell3) ArchiveCodec.itemAt(cellMatrix, idx++);
        
        setCell(col, row, cell);
        if ( cell != null )
        {
          // The cell is already placed when its references are shifted by the bounds, and its
          // value is set only after that.
          cell.applyEdit(cellBounds);
        }
        setValue(col, row, cell);
      }
    }

    // References elsewhere are adjusted once, after the whole block is in place.
    updateReferences(cellBounds);
    if ( cellBounds != null )
    {
      cellBounds.release();
    }
    ArchiveCodec.releaseChildren(cellMatrix);
    if ( cellMatrix != null )
    {
      cellMatrix.release();
    }
  }

  public void updateCellRefs(SheetModel sheet)
  {
    final int rowCount = getUsedRowCount();
    for (int row = 0; row < rowCount; row++)
    {
      final CellAccessor ranges = getRow(row);
      // A row with no accessor counts as zero cells.
      final int cellCount = ranges != null ? ranges.getCellCount() : 0;
      for (int idx = 0; idx < cellCount; idx++)
      {
        final FormulaCell3 cell = ranges.getCell(idx);
        if ( cell != null )
        {
          cell.relocate(sheet);
        }
      }
    }
  }

  public void copyCellsInRows(
    SheetModel sheetFrom, int rowFrom, int rowTo,
    final int rowCount)
  {
    // A null source sheet means copying within this sheet.
    if ( sheetFrom == null )
    {
      sheetFrom = this;
    }

    int maxColumns = 0;
    // The width copied is the widest used row in the range, and rows past the used count are left
    // out. rowFrom 8, rowCount 5 and 10 used rows measure rows 8 and 9 only.
    final int endRow = MathUtil.min(getUsedRowCount(), (rowFrom + rowCount));
    for (int row = rowFrom; row < endRow; row++)
    {
      final CellAccessor ranges = getRow(row);
      maxColumns = MathUtil.max(maxColumns, ranges != null ? ranges.getCellCount() : 0);
    }

    if ( maxColumns > 0 )
    {
      copyCellsRaw(sheetFrom, 0, rowFrom, 0, rowTo, maxColumns, rowCount);
    }
    
    refresh();
    refreshIfNeeded();
  }

  public void copyCellBlock(
    SheetModel sheet,
    final int leftCol, final int topRow,
    final int offsetCol, final int offsetRow,
    final int colCount, final int rowCount)
  {
    if ( sheet == null )
    {
      sheet = this;
    }
    copyCellsRaw(
      sheet, leftCol, topRow, offsetCol,
      offsetRow, colCount, rowCount);
    refresh();
    refreshIfNeeded();
  }

  public void pasteCellBlock(
    SheetModel sheet,
    final int leftCol, final int topRow,
    final int offsetCol, final int offsetRow,
    final int colCount, final int rowCount,
    final boolean option)
  {
    boolean protection = setProtectionCheck(true);
    
    if ( sheet == null )
    {
      sheet = this;
    }
    
    // Nothing is copied when the block would land on itself in the same sheet, or when either
    // count is zero or below. The sheet is still refreshed.
    if ( leftCol != offsetCol || topRow != offsetRow || sheet != this )
    {
      if ( colCount > 0 && rowCount > 0 )
      {
        copyCells(
          StructureType._st_copy_cells, sheet, leftCol, topRow,
          offsetCol, offsetRow, colCount, rowCount, option);
      }
    }
    
    refresh();
    refreshIfNeeded();
    setProtectionCheck(protection);
  }

  public void pasteRows(
    SheetModel sheet, int rowFrom, int rowTo,
    final int rowCount, final boolean option)
  {
    if ( sheet == null )
    {
      sheet = this;
    }

    final int numCols = sheet.getMaxColumn();
    if ( numCols > 0 )
    {
      // Unlike pasteCellBlock, nothing is refreshed when there is nothing to move.
      if ( rowTo != rowFrom || sheet != this )
      {
        if ( rowCount > 0 )
        {
          int maxColumns = 0;
          {
            // Only rows of this sheet below getUsedRowCount are measured. The copy runs only if
            // one of them holds a cell.
            final int endRow = MathUtil.min(getUsedRowCount(), (rowFrom + rowCount));
            for (int row = rowFrom; row < endRow; row++)
            {
              final CellAccessor ranges = getRow(row);
              maxColumns = MathUtil.max(maxColumns, ranges != null ? ranges.getCellCount() : 0);
            }
          }

          if ( maxColumns > 0 )
          {
            // The copy spans numCols columns from column 0, numCols being the source sheet's
            // getMaxColumn.
            copyCells(
              StructureType._st_copy_rows, sheet, 
              0, rowFrom, 
              0, rowTo, numCols, rowCount,
              option);
          }
          refresh();
          refreshIfNeeded();
        }
      }
    }
  }

  public void applyTableStyle(final CellBorders2 cellBorders)
  {
    // A null argument leaves cache as it was.
    if ( cellBorders != null )
    {
      // Parsed as odd, even, then first, header before footer. The constructor takes them in that
      // same order.
      final ResourceTriple style1 = HeaderFooterParser.parse(cellBorders.getOddHeader(), this);
      final ResourceTriple style2 = HeaderFooterParser.parse(cellBorders.getOddFooter(), this);
      final ResourceTriple style3 = HeaderFooterParser.parse(cellBorders.getEvenHeader(), this);
      final ResourceTriple style4 = HeaderFooterParser.parse(cellBorders.getEvenFooter(), this);
      final ResourceTriple style5 = HeaderFooterParser.parse(cellBorders.getFirstHeader(), this);
      final ResourceTriple style6 = HeaderFooterParser.parse(cellBorders.getFirstFooter(), this);

      this.cache =
        new CellStyleRefs(
          cellBorders.isDifferentFirst(), cellBorders.isDifferentOddEven(),
          cellBorders.isScaleWithDoc(), cellBorders.isAlignWithMargins(),
          style1, style2,
          style3, style4,
          style5, style6);
    }
  }

  public void setRangeNumber(
    final CellExtent cellExtent,
    final double number)
  {
    // The returned value is handed back afterwards, so the check ends in the state it had on
    // entry. The other range setters follow the same pattern.
    boolean protection = setProtectionCheck(true);
    setDoubleAt(cellExtent, number);
    setProtectionCheck(protection);
  }

  public void setRangeColor(
    final CellExtent cellExtent,
    final int color)
  {
    boolean protection = setProtectionCheck(true);
    // Stored through toPlatformOrderInverse, while the color getters read back through
    // toPlatformOrder.
    setIntAt(cellExtent, ColorMath.toPlatformOrderInverse(color));
    setProtectionCheck(protection);
  }

  public void setRangeText(
    final CellExtent cellExtent,
    final MutableString property)
  {
    boolean protection = setProtectionCheck(true);
    setTextAt(cellExtent, property);
    setProtectionCheck(protection);
  }

  public void setRangeTimePattern(
    final CellExtent cellExtent,
    final DefaultTimePattern timePattern)
  {
    boolean protection = setProtectionCheck(true);
    setTimePatternAt(cellExtent, timePattern);
    setProtectionCheck(protection);
  }

  public void setRangeCurrencyType(
    final CellExtent cellExtent,
    final CurrencyType currencyType)
  {
    boolean protection = setProtectionCheck(true);
    setCurrencyTypeAt(cellExtent, currencyType);
    setProtectionCheck(protection);
  }

  public void setRangeDatePattern(
    final CellExtent cellExtent,
    final DefaultDatePattern datePattern)
  {
    boolean protection = setProtectionCheck(true);
    setDatePatternAt(cellExtent, datePattern);
    setProtectionCheck(protection);
  }

  public void setRangeDatePatternAndTime(
    final CellExtent cellExtent,
    final DefaultDatePattern datePattern,
    final DefaultTimePattern timePattern)
  {
    boolean protection = setProtectionCheck(true);
    setDateTimePatternAt(
      cellExtent, datePattern, timePattern);
    setProtectionCheck(protection);
  }

  public void setRangeDataType(
    final CellExtent cellExtent,
    final DataType dataType)
  {
    boolean protection = setProtectionCheck(true);
    setDataTypeAt(cellExtent, dataType);
    setProtectionCheck(protection);
  }

  public void setRangeNegativeStyle(
    final CellExtent cellExtent,
    final NegativeStyle negativeStyle)
  {
    boolean protection = setProtectionCheck(true);
    setNegativeStyleAt(cellExtent, negativeStyle);
    setProtectionCheck(protection);
  }

  public void setRangeUnderline(
    final CellExtent cellExtent,
    final Underline underline)
  {
    boolean protection = setProtectionCheck(true);
    setUnderlineAt(cellExtent, underline);
    setProtectionCheck(protection);
  }

  public void setRangeHorizAlign(
    final CellExtent cellExtent,
    final HorizAlignKind horizAlignKind)
  {
    boolean protection = setProtectionCheck(true);
    setHorizAlignAt(cellExtent, horizAlignKind);
    setProtectionCheck(protection);
  }

  public void setRangeVertAlign(
    final CellExtent cellExtent,
    final VertAlignKind vertAlignKind)
  {
    boolean protection = setProtectionCheck(true);
    setVertAlignAt(cellExtent, vertAlignKind);
    setProtectionCheck(protection);
  }

  public void setRangeRule(
    final CellExtent cellExtent,
    final RecordModifier variant)
  {
    // a range made of whole columns and whole rows at once is skipped
    if ( !cellExtent.wholeColumns || !cellExtent.wholeRows )
    {
      // Whole columns are checked first, then whole rows, and anything else goes cell by cell.
      if ( cellExtent.wholeColumns )
      {
        applyToColumns(
          cellExtent.left,
          cellExtent.width, variant);
      }
      else if ( cellExtent.wholeRows )
      {
        applyToRows(
          cellExtent.top, cellExtent.height,
          variant);
      }
      else
      {
        forEachCellInRange(
          cellExtent.left, cellExtent.top,
          cellExtent.getRight(), cellExtent.getBottom(), variant);
      }
    }
  }

  public void setRangeFlag(
    final CellExtent cellExtent,
    final boolean value)
  {
    boolean protection = setProtectionCheck(true);
    setBooleanAt(cellExtent, value);
    setProtectionCheck(protection);
  }

  public void setSelection(
    final SelectionSet selectionSet)
  {
    // The listener is called only after the history is updated.
    setHistory(selectionSet);
    if ( changeListener != null )
    {
      changeListener.onSelectionChanged(columnLayout);
    }
  }

  public void onTabChanged(
    final boolean flag, final int row, final int col)
  {
    if ( printer != null && printer.enabled )
    {
    }
  }

  /**
   * Moves the cells of each column in the range so that the rows follow
   * the given order.
   */
  public void copyCellsFromArray(
    final int[] order, final int left, 
    final int top, final int right,
    final int bottom)
  {
    // order must hold at least this many entries, each a row from top to bottom.
    final int len = bottom - top + 1;
    
    CellBounds cellBounds = new CellBounds();
    cellBounds.setFlagged(false);
    cellBounds.setStatus(StructureType._st_copy_cells);
    cellBounds.setFirstRow(top);
    cellBounds.setLastRow(bottom);
    cellBounds.setFirstColumn(left);
    cellBounds.setLastColumn(right);
    cellBounds.setColumnOffset(0);
    cellBounds.setStartLine(this);
    cellBounds.setEndLine(this);
    final int endCol = right + 1;
    for (int col = left; col < endCol; col++)
    {
      // All of a column's cells are gathered in the new order before any is written back, because
      // the permutation overwrites rows that later entries still read from.
      NodeList cellMatrix = ArchiveCodec.getDefaultState();
      for (int idx = 0; idx < len; idx++)
      {
        int sourceRow = order[idx];
        FormulaCell3 cell = getCell2(col, sourceRow);
        
        ArchiveCodec.appendItem(cellMatrix, cell, true);
        if ( cell != null)
        {
          // Offset is target row minus source row. With top 10 and order[0] of 12, the cell moves
          // from row 12 to row 10, giving -2. The column offset stays 0, since cells only move
          // within their own column.
          cellBounds.setRowOffset((idx + top) - sourceRow);
          
          cell.applyEdit(cellBounds);
        }
      }

      for (int idx = 0; idx < len; idx++)
      {
        FormulaCell3 cell = (FormulaCell3) ArchiveCodec.getItem((ListBase) cellMatrix, idx);

        setCell(col, (idx + top), cell);
      }
      
      ArchiveCodec.releaseChildren(cellMatrix);
      if ( cellMatrix != null )
      {
        cellMatrix.release();
      }
    }

    if ( cellBounds != null )
    {
      cellBounds.release();
    }
  }

  // Quicksort of row indices between start and end, compared by the sort keys.
  public void quickSortIndices(
    final int[] indices, final int start, final int end,
    final int[] sortParams, final int keyCount,
    final boolean sortOption)
  {
    if ( end > start )
    {
      // The first entry is the pivot. The left scan stops at an entry not less than the pivot and
      // the right scan at one not greater, so entries equal to the pivot may end up on either
      // side.
      final int pivot = indices[start];
      int stop2 = end + 1;
      int idx = start;
      for ( ; ; )
      {
        for (idx++; idx < end; )
        {
          int ord = compareAtIndexes(
            indices[idx],
            pivot, sortParams, keyCount,
            sortOption);
          if ( ord < 0 )
          {
            idx++;
            continue;
          }
          break;
        }

        while ( --stop2 > start )
        {
          int ord = compareAtIndexes(
            indices[stop2],
            pivot, sortParams, keyCount,
            sortOption);
          if ( ord > 0 )
          {
            continue;
          }
          break;
        }

        // Once the scans cross, stop2 is the last slot whose entry is not greater than the pivot.
        if ( stop2 > idx )
        {
          int swap = indices[idx];
          indices[idx] = indices[stop2];
          indices[stop2] = swap;
        }
        else
        {
          break;
        }
      }

      // Swapping that entry into start puts the pivot in its final slot. Both recursive ranges
      // leave stop2 out, and a range of one entry or none ends at the end > start test.
      indices[start] = indices[stop2];
      indices[stop2] = pivot;
      if ( stop2 > 0 )
      {
        quickSortIndices(indices, start, (stop2 - 1), sortParams, keyCount, sortOption);
      }

      quickSortIndices(indices, stop2 + 1, end, sortParams, keyCount, sortOption);
    }
  }

  public void sortIndices(
    final int[] indices, final int n,
    final int[] sortParams, final int keyCount,
    final boolean sortOption)
  {
    // n counts entries from index 0; zero or below leaves the array as it was.
    if ( n > 0 )
    {
      quickSortIndices(indices, 0, n - 1, sortParams, keyCount, sortOption);
    }
  }

  public boolean setRangeRow(
    final int left, final int top,
    final int right, final int bottom,
    final int row, final boolean sortOption)
  {
    boolean retval = false;
    
    boolean protection = setProtectionCheck(true);
    // The single key is the column left + row, so left 3 and row 2 sort by column 5.
    int[] sortParams = {(left + row)};
    retval = sortRange(left, top, right, bottom, sortParams, 1, sortOption);
    setProtectionCheck(protection);

    return retval;
  }

  public boolean getRangeFontName(
    final int left, final int top,
    final int right, final int bottom,
    final TextBuilder result)
  {
    boolean retval = false;
    
    FormatProperties properties = getCommonFormat(left, top, right, bottom, FormatProperty._fpt_font_name);
    if ( properties != null )
    {
      result.setText(properties.getFontName());
      retval = true;
    }
    return retval;
  }

  public boolean getRangeBold(
    final int left, final int top,
    final int right, final int bottom,
    final BoolHolder holder)
  {
    FormatProperties properties = getCommonFormat(left, top, right, bottom, FormatProperty._fpt_bold);
    if ( properties != null )
    {
      if ( holder != null )
      {
        holder.setValue(properties.isBold());
      }
      return true;
    }
    return false;
  }

  public boolean getRangeFontSize(
    final int left, final int top,
    final int right, final int bottom,
    final MutableDouble result)
  {
    FormatProperties properties = getCommonFormat(left, top, right, bottom, FormatProperty._fpt_font_size);
    if ( properties != null )
    {
      if ( result != null )
      {
        result.setValue(properties.getFontSize());
      }
      return true;
    }
    return false;
  }

  public boolean getRangeFontColor(
    final int left, final int top,
    final int right, final int bottom,
    final ByteBuf result)
  {
    boolean protection = setProtectionCheck(true);
    ByteBuf byteBuffer = new ByteBuf(-256);
    boolean retval = hasFillColor(left, top, right, bottom, byteBuffer);
    
    if ( retval )
    {
      // Converted with toPlatformOrder, the counterpart of the conversion in setRangeColor. result
      // is written only when a color is found.
      int color = ColorMath.toPlatformOrder(byteBuffer.getValue());
      if ( result != null)
      {
        result.setValue(color);
      }
    }

    setProtectionCheck(protection);
    return retval;
  }

  public boolean getRangeCurrencyCode(
    final int left, final int top,
    final int right, final int bottom,
    final CurrencyHolder holder)
  {
    FormatProperties properties = getCommonFormat(left, top, right, bottom, FormatProperty._fpt_currency_code);
    if ( properties != null )
    {
      if ( holder != null )
      {
        holder.setCode(properties.getCurrencyCode());
      }
      return true;
    }
    return false;
  }

  public boolean getRangeDateFormat(
    final int left, final int top,
    final int right, final int bottom,
    final DateHolder holder,
    final boolean formatOption)
  {
    // -1 on any edge means no range, which yields false with the holder untouched.
    if ( left != -1 && top != -1 && right != -1 && bottom != -1 )
    {
      FormatProperties properties = getCommonFormat(left, top, right, bottom, FormatProperty._fpt_date_time_format);
      if ( properties != null )
      {
        if ( holder != null )
        {
          holder.setValue(
            ArchiveCodec.detectDatePattern(
              properties.getDateTimeFormat(),
              formatOption));
        }
        return true;
      }
    }
    return false;
  }

  public boolean getRangeTimeFormat(
    final int left, final int top,
    final int right, final int bottom,
    final TimeHolder holder,
    final boolean formatOption)
  {
    if ( left != -1 && top != -1 && right != -1 && bottom != -1 )
    {
      FormatProperties properties = getCommonFormat(left, top, right, bottom, FormatProperty._fpt_date_time_format);
      if ( properties != null )
      {
        if ( holder != null )
        {
          holder.setValue(
            ArchiveCodec.detectTimePattern(
              properties.getDateTimeFormat(),
              formatOption));
        }
        return true;
      }
    }
    return false;
  }

  public boolean collectRangeCells(
    final int left, final int top,
    final int right, final int bottom,
    final CellHolder cellHolder)
  {
    boolean retval = true;
    
    CellSignature cell = null;
    CellSignature currentCell = null;
    
    // Corners may be given in any order; the low edges are clamped to 0.
    final int col0 = MathUtil.max(MathUtil.min(left, right), 0);
    final int col1 = MathUtil.max(left, right);
    int row0 = MathUtil.max(MathUtil.min(top, bottom), 0);
    int row1 = MathUtil.max(top, bottom);

    boolean firstTime = true;
    
    // retval in both loop conditions stops the scan at the first mismatch.
    for (; retval && row0 <= row1; row0++)
    {
      for (int col = col0; retval && col <= col1; col++)
      {
        // The first cell visited, the top left, is the reference. Every later signature must match
        // it, and two empty cells count as matching.
        if (firstTime)
        {
          currentCell = getCellSignature(col, row0);
          firstTime = false;
        }
        else
        {
          cell = getCellSignature(col, row0);
          retval = (currentCell != null ? 1 : 0) == (cell != null ? 1 : 0);
          if ( retval && currentCell != null)
          {
            retval = currentCell.matches(cell);
          }
        }
      }
    }
    
    // The holder is filled only when every cell matched, which a single-cell range always does.
    if ( retval )
    {
      cellHolder.assignCopy(currentCell);
    }

    return retval;
  }

  public boolean getRangeDisplayType(
    final int left, final int top,
    final int right, final int bottom,
    final DisplayKind kind)
  {
    FormatProperties properties = getCommonFormat(left, top, right, bottom, FormatProperty._fpt_display_type_);
    if ( properties != null )
    {
      if ( kind != null )
      {
        kind.setValue(properties.getDataType());
      }
      return true;
    }
    return false;
  }

  public boolean getRangeValueKinds(
    final int left, final int top,
    final int right, final int bottom,
    final ValueSet result,
    final boolean ignoreEmpty)
  {
    if (result != null)
    {
      // result starts as empty, so a range where nothing is counted reports empty and returns
      // true.
      result.setValue(CellType._ct_empty);
    }
    
    boolean firstTime = true;
    boolean retval = true;
    
    FormulaCell3 cell = null;
    ErrorState errorState = new ErrorState();
    
    final int col0 = MathUtil.min(left, right);
    final int col1 = MathUtil.max(left, right);
    int row0 = MathUtil.min(top, bottom);
    int row1 = MathUtil.max(top, bottom);
    NodeList matrix = ArchiveCodec.getDefaultState();
    for (; row0 <= row1 && retval && 
           ( errorState == null || !errorState.hasError() );
         row0++)
    {
      for (int col = col0; col <= col1 && retval && 
             ( errorState == null || !errorState.hasError() );
           col++)
      {
        cell = getCell2(col, row0);
        CellType cellType = cell == null ? CellType._ct_empty : cell.getCellType(matrix);
        if ( errorState == null || !errorState.hasError() )
        {
          // With ignoreEmpty, empty cells neither set the type nor break the match. Otherwise
          // empty is a type like any other.
          if ( cellType != CellType._ct_empty || !ignoreEmpty )
          {
            if ( firstTime )
            {
              if (result != null)
              {
                result.setValue(cellType);
              }
              firstTime = false;
            }
            else if ( result.getValue() != cellType )
            {
              retval = false;
            }
          }
        }
        else 
        {
          if ( result != null )
          {
            result.setValue(CellType._ct_invalid);
          }
          break;
        }
      }
    }
    
    if ( matrix != null )
    {
      matrix.release();
    }
    if ( errorState != null )
    {
      errorState.release();
    }

    return retval;
  }

  public boolean getRangeVAlign(
    final int left, final int top,
    final int right, final int bottom,
    final VertAlignHolder alignHolder)
  {
    FormatProperties properties = getCommonFormat(left, top, right, bottom, FormatProperty._fpt_v_align);
    if ( properties != null )
    {
      if ( alignHolder != null )
      {
        alignHolder.setValue(properties.getHorizontalAlign());
      }
      return true;
    }
    return false;
  }

  public boolean getRangeHAlign(
    final int left, final int top,
    final int right, final int bottom,
    final HorizAlignHolder alignHolder)
  {
    FormatProperties properties = getCommonFormat(left, top, right, bottom, FormatProperty._fpt_v_align);
    if ( properties != null )
    {
      if ( alignHolder != null )
      {
        alignHolder.setValue(properties.getVerticalAlign());
      }
      return true;
    }
    return false;
  }

  public boolean sortRange(
    final int left, final int top,
    final int right, final int bottom,
    final int[] sortParams, final int keyCount,
    final boolean sortOption)
  {
    boolean protection = setProtectionCheck(true);
    boolean retval = false;
    
    // An inverted range changes nothing and returns false, but the protection check is still put
    // back.
    if ( left <= right && top <= bottom )
    {
      final int range = bottom - top + 1;
      // Registered for undo before any cell moves, as a block of right-left+1 columns by range
      // rows.
      notifyRangeChanged(
        left, top, (right-left+1), range,
        UndoEntries.create(new MutableString("Sort"), null) );
      // order[k] starts as top + k and, after sorting, holds the source row whose cells land at
      // row top + k. With top 5 and bottom 7 it starts as {5, 6, 7}.
      final int[] order = new int[range];
      final int endRow = bottom + 1;
      for (int row = top; row < endRow; row++)
      {
        order[row - top] = row;
      }
      
      sortIndices(order, range, sortParams, keyCount, sortOption);
      copyCellsFromArray(
        order, left, top, right, bottom);
      if (changeListener != null)
      {
        changeListener.copyRange(
          order, left, top, right, bottom);
      }
      
      refresh();
      refreshIfNeeded();
      retval = true;
    }
    
    setProtectionCheck(protection);
    return retval;
  }

  public boolean getFontNameAt(
    final int col, final int row, 
    final TextBuilder result)
  {
    boolean retval = false;
    
    FormatProperties properties =
      getCellFormat(col, row, FormatProperty._fpt_font_name);
    if ( properties != null )
    {
      result.setText(properties.getFontName());
      retval = true;
    }
    
    return retval;
  }

  /**
   * Tells whether the cell's shown value and/or formula text matches the
   * search text; the holder is told whether the match was in the value.
   * An empty search text counts as a match.
   */
  public boolean findInCell(
    final int col, final int row,
    final MutableString searchText, final boolean matchCase,
    final MatchMode matchMode, final SearchScope scope,
    final BoolHolder inValue)
  {
    boolean retval = true;
    // An empty search text returns true without touching inValue.
    if ( !ArchiveCodec.isEmpty(searchText) )
    {
      boolean found;
      // The value is searched only for the value or both scope. The formula is searched only when
      // the value did not match and the scope is formula or both.
      if ( scope != SearchScope._sl_value && scope != SearchScope._sl_both )
      {
        found = false;
      }
      else
      {
        MutableString text = getDisplayText(col, row);
        if ( textMatches(searchText, text, matchCase, matchMode) )
        {
          if ( inValue != null )
          {
            inValue.setValue(true);
          }
          found = true;
        }
        else
        {
          found = false;
        }
        if ( text != null )
        {
          text.release();
        }
      }

      if ( !found && (scope == SearchScope._sl_formula || scope == SearchScope._sl_both) )
      {
        MutableString text = getFormulaText(col, row);
        if ( textMatches(searchText, text, matchCase, matchMode) )
        {
          if ( inValue != null )
          {
            // false marks a match found in the formula text rather than in the shown value.
            inValue.setValue(false);
          }
        }
        else
        {
          retval = found;
        }
        if ( text != null )
        {
          text.release();
        }
      }
      else
      {
        retval = found;
      }
    }
    return retval;
  }

  public boolean getFontSizeAt(
    final int col, final int row, 
    final MutableDouble result)
  {
    boolean retval = false;
    
    FormatProperties properties =
      getCellFormat(col, row, FormatProperty._fpt_font_size);
    if ( properties != null )
    {
      if ( result != null )
      {
        result.setValue(properties.getFontSize());
      }
      retval = true;
    }
    
    return retval;
  }

  public boolean getFontColorAt(
    final int left, final int top, 
    final ByteBuf result)
  {
    boolean retval = true;
    boolean protection = setProtectionCheck(true);
    
    ByteBuf byteBuffer = new ByteBuf(-256);
    if ( hasFillColorAt(left, top, byteBuffer) )
    {
      int color = ColorMath.toPlatformOrder(byteBuffer.getValue());
      if ( result != null )
      {
        result.setValue(color);
      }
    }
    else
    {
      retval = false;
    }
    
    setProtectionCheck(protection);
    return retval;
  }

  public boolean getCurrencyCodeAt(
    final int left, final int top, 
    final CurrencyHolder holder)
  {
    boolean retval = false;
    
    FormatProperties properties =
      getCellFormat(left, top, FormatProperty._fpt_currency_code);
    if ( properties != null )
    {
      if ( holder != null )
      {
        holder.setCode(properties.getCurrencyCode());
      }
      retval = true;
    }
    
    return retval;
  }

}
