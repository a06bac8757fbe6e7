package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.o2.formula.datetime.DateValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.IndexTable;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Sheet state and its edit operations. Most public mutators switch the protection check on, do the
 * work, and then restore the previous setting, so a call made inside another edit leaves the outer
 * setting as it was.
 */
public class SheetModel extends BaseValue {
   public MutableString selection = null;
   public ValueTypes.SheetVisibility visibility = ValueTypes.SheetVisibility._svs_visible;
   public double columnWidth = 0.0;
   public double defaultColWidth = 0.0;
   public DateValue format = null;
   public boolean autoRecalc = true;
   public boolean showHeaders = true;
   public ConditionalFormatResolver changeTracker = null;
   public int activeRow = 0;
   public int activeCol = 0;
   public NodeList columnInfos = null;
   public NodeList cellTable = null;
   public NodeList rows = null;
   public int frozenRows2 = 0;
   public NodeList columnCache = null;
   public SheetHandle printer = null;
   public int cachedRowCount = 0;
   public int dirtyColumn = 0;
   public boolean dirty = false;
   public boolean dirty3 = false;
   public NodeList mergedRanges = null;
   public NodeList conditionalFormats = null;
   public MessageEntry changeListener = null;
   protected SheetStyle binIter = null;

   public CellFormat7 findUniformCell(
      int leftCol, int topRow, int rightCol, int bottomRow, Functions.LookupMode fmt
   ) {
      boolean different = false;
      // The bounds are normalised so the arguments may come in either order, and the low end is
      // clamped at 0. For example, leftCol=5 and rightCol=-1 give columns 0..5. If both ends are
      // negative, nothing is scanned and null is returned.
      int left = MathUtil.max(MathUtil.min(leftCol, rightCol), 0);
      int right = MathUtil.max(leftCol, rightCol);
      int top = MathUtil.max(MathUtil.min(topRow, bottomRow), 0);
      int bottom = MathUtil.max(topRow, bottomRow);
      CellFormat7 format = null;

      // The outer condition stops the row loop once a mismatch is found, because the break only
      // leaves the column loop.
      for (int row = top; !different && row <= bottom; row++) {
         for (int col = left; col <= right; col++) {
            // The reference format is the first cell for which getCell returns non-null. Cells
            // that return null before it are not compared.
            if (format == null) {
               format = this.getCell(col, row);
            } else if (!this.matchesFormat(col, row, fmt, format)) {
               different = true;
               break;
            }
         }
      }

      // Returns null when any cell differs from the reference.
      return different ? null : format;
   }

   /**
    * Returns null when rowCount <= 0 or when rows differ. For example, startRow=3 and rowCount=2
    * covers rows 3 and 4.
    */
   public CellFormat7 findUniformRows(int startRow, int rowCount, Functions.LookupMode fmt) {
      CellFormat7 format = null;
      if (rowCount > 0) {
         // When the sheet has columns, the rows are compared cell by cell across columns
         // 0..maxCol-1. Otherwise each row style is compared, and rows without their own style
         // fall back to the default style.
         int maxCol = this.getMaxColumn();
         if (maxCol > 0) {
            format = this.findUniformCell(0, startRow, maxCol - 1, startRow + rowCount - 1, fmt);
         } else {
            CellFormat7 dflt = this.getDefaultStyle();

            for (int row = startRow; row < startRow + rowCount; row++) {
               CellFormat7 rowFormat = this.getStyleAt(row);
               if (rowFormat == null) {
                  rowFormat = dflt;
               }

               if (format != null) {
                  if (!format.isSameProperty(fmt, rowFormat)) {
                     return null;
                  }

                  // The first row's format stays as the reference for all later rows.
                  rowFormat = format;
               }

               format = rowFormat;
            }
         }
      }

      return format;
   }

   public CellFormat7 findCellInExtent(CellExtent ext, Functions.LookupMode fmt) {
      // The order of checks matters. Extents sized by cells and covering whole rows scan every
      // column. A zero or negative width and height means a single cell, which is returned without
      // comparison.
      return ext.sizedByCells && ext.wholeRows
         ? this.findUniformColumns(0, Integer.MAX_VALUE, fmt)
         : (
            ext.sizedByCells
               ? this.findUniformColumns(ext.left, ext.width, fmt)
               : (
                  ext.wholeRows
                     ? this.findUniformRows(ext.top, ext.height, fmt)
                     : (
                        ext.width <= 0 && ext.height <= 0
                           ? this.getCell(ext.left, ext.top)
                           : this.findUniformCell(ext.left, ext.top, ext.getRight(), ext.getBottom(), fmt)
                     )
               )
         );
   }

   public void setScale(double scale) {
      this.defaultColWidth = scale;
   }

   public void fillEmptyRows(int initialValue, int count) {
      for (int r = 0; r < count; r++) {
         // Only missing rows are created. Existing rows keep their contents, and each new row's
         // local reference is released after it is handed to the row list.
         if (this.getRow(r) == null) {
            CellAccessor newRow = new CellAccessor(this, initialValue);
            ArchiveCodec.padWithNulls(this.rows, r, newRow);
            if (newRow != null) {
               newRow.release();
            }
         }
      }
   }

   public void setNumericValue(int row, int col, double value, Constants.TriState triState) {
      boolean saved = this.setProtectionCheck(true);
      if (this.checkRowCount(row, col, true, value)) {
         // A size of exactly 0.0 hides the rows instead of storing a zero size.
         if (value == 0.0) {
            this.updateCellFlag(row, col, true, true, false);
         } else {
            this.updateCellValue(row, col, true, value, false, triState);
         }
      }

      // Restored on every path, including when checkRowCount rejects the call.
      this.setProtectionCheck(saved);
   }

   public void setFormattedValue(
      int col, int row, double value, ValueTypes.CellType cellType, ValueTypes.DataType dataType
   ) {
      boolean saved = this.setProtectionCheck(true);
      this.setCellFormatted(col, row, value, cellType, dataType, false);
      this.setProtectionCheck(saved);
   }

   public void setCellFormatted(
      int col, int row, double value, ValueTypes.CellType cellType, ValueTypes.DataType format, boolean useText
   ) {
      FormulaCell3 cell = this.getOrCreateCell(col, row, new BoolHolder(false));
      cell.setNumber(value, cellType, format);
      // With useText set, the number is stored on the cell but setValue is not called.
      if (!useText) {
         this.setValue(col, row, cell);
      }

      this.refresh();
      this.refreshIfNeeded();
      if (cell != null) {
         cell.release();
      }
   }

   public void setCellStyle(int col, int row, int style) {
      boolean saved = this.setProtectionCheck(true);
      if (this.canSetIntCell(col, row)) {
         CellEdit record = new IntEdit(style);
         this.setCellWithStyle(col, row, record);
         if (record != null) {
            record.release();
         }
      }

      this.setProtectionCheck(saved);
   }

   public void clearRange(int col1, int row1, int col2, int row2) {
      boolean saved = this.setProtectionCheck(true);
      if (this.isSelectionChanged(col1, row1, col2, row2)) {
         this.validatePrintArea();
         this.clearRangeOptional(col1, row1, col2, row2, false);
      }

      this.setProtectionCheck(saved);
   }

   public void setRangeStyle(int col1, int row1, int col2, int row2, int style) {
      boolean saved = this.setProtectionCheck(true);
      if (this.isValidRange(col1, row1, col2, row2)) {
         CellEdit record = new IntRangeEdit(style);
         this.setRangeWithCopy(col1, row1, col2, row2, record);
         if (record != null) {
            record.release();
         }
      }

      this.setProtectionCheck(saved);
   }

   public void copyCells(int srcCol, int srcRow, int dstCol, int dstRow, int width, int height, boolean rowStyle) {
      boolean saved = this.setProtectionCheck(true);
      // Copying onto itself and copying with a zero or negative width or height are skipped
      // entirely.
      if ((srcCol != dstCol || srcRow != dstRow) && width > 0 && height > 0) {
         runStructureOperation(Functions.StructureType._st_copy_cells, this, srcCol, srcRow, dstCol, dstRow, width, height, rowStyle);
         this.refresh();
         this.refreshIfNeeded();
      }

      this.setProtectionCheck(saved);
   }

   public void notifyRangeChanged(int row1, int col1, int row2, int col2, MutableString s) {
      if (this.printer != null && this.printer.silent) {
      }
   }

   public void applyRangeOperation(int row1, int col1, int row2, int col2, Functions.CellOp op) {
      if (this.printer != null && this.printer.silent) {
      }
   }

   public void applyCellStyleToRange(int col1, int row1, int col2, int row2, Functions.CellOp op, boolean silent) {
      // Both ranges are inclusive. compactRows and the refreshes run once after the whole range,
      // not per cell.
      for (int row = row1; row <= row2; row++) {
         for (int col = col1; col <= col2; col++) {
            this.applyCellOp(col, row, op, silent);
         }
      }

      this.compactRows();
      this.refresh();
      this.refreshIfNeeded();
      // The listener is told only when the change is not silent.
      if (!silent && this.changeListener != null) {
         this.changeListener.onRangeChanged(col1, row1, col2, row2);
      }
   }

   /**
    * The record is applied to the range, and then a copy is applied to the same columns one row
    * higher. For example, rows 2..5 give a second pass over rows 1..4. When row1 is 0 the second
    * pass starts at row 0, and when row2 is 0 there is no second pass.
    */
   public void setRangeWithCopy(int col1, int row1, int col2, int row2, CellEdit record) {
      this.forEachCellInRange(col1, row1, col2, row2, (RecordModifier) record);
      if (row2 > 0) {
         CellEdit offsetRecord = record.copy();
         this.forEachCellInRange(col1, row1 > 0 ? row1 - 1 : row1, col2, row2 - 1, (RecordModifier) offsetRecord);
         if (offsetRecord != null) {
            offsetRecord.release();
         }
      }
   }

   public void forEachCellInRange(int col1, int row1, int col2, int row2, RecordModifier record) {
      while (row1 <= row2) {
         for (int col = col1; col <= col2; col++) {
            this.applyCellOperation(col, row1, record);
         }

         row1++;
      }
   }

   public void clearRangeOptional(int col1, int row1, int col2, int row2, boolean silent) {
      this.clearCellRange(col1, row1, col2, row2);
      if (!silent) {
         this.notifyCellRangeCleared(col1, row1, col2, row2);
      }

      this.refresh();
   }

   public void setCellContent(int col, int row, MutableString formula, ErrorState state) {
      boolean saved = this.setProtectionCheck(true);
      if (this.canSetContent(col, row)) {
         // The grid handle is released before the new content is written.
         this.releaseGridHandle(col, row);
         this.setCellContentDetailed(col, row, formula, state, ValueTypes.CellType._ct_invalid, ValueTypes.DataType._dt_general, false);
      }

      this.setProtectionCheck(saved);
   }

   public void setCellContentDetailed(
      int col,
      int row,
      MutableString formula,
      ErrorState err,
      ValueTypes.CellType cellType,
      ValueTypes.DataType dataType,
      boolean isTransient
   ) {
      // Shared formulas are split only for non-transient writes.
      if (!isTransient) {
         this.unshareFormulas(col, row);
      }

      this.writeCellContent(col, row, formula, err, cellType, dataType, isTransient);
      this.refresh();
      this.refreshIfNeeded();
   }

   public void getCellSpanInfo(int col, int row, ByteBuf spanX, ByteBuf spanY) {
      int n = ArchiveCodec.countItems(this.mergedRanges);
      int rowSpan = 0;
      int colSpan = 0;

      // Only regions anchored exactly at col,row count. If several match, the last one wins, and
      // 0,0 is reported when none do.
      for (int i = 0; i < n; i++) {
         MergedRegion span = (MergedRegion)ArchiveCodec.itemAt2(this.mergedRanges, i);
         if (span.leftCol == col && span.topRow == row) {
            colSpan = span.colSpan;
            rowSpan = span.rowSpan;
         }
      }

      if (spanX != null) {
         spanX.set(colSpan);
      }

      if (spanY != null) {
         spanY.set(rowSpan);
      }
   }

   public void applyCellStyle(int col, int row, Functions.CellOp op, boolean rowStyle) {
      this.applyCellOp(col, row, op, rowStyle);
      this.refresh();
      this.refreshIfNeeded();
      if (!rowStyle && this.changeListener != null) {
         this.changeListener.onRangeChanged(col, row, col, row);
      }
   }

   public void setCell(int col, int row, FormulaCell3 cell) {
      CellAccessor r = this.getOrCreateRow(row);
      r.putCell(cell, col);
      if (cell != null) {
         cell.setContext(new EvalContext(this, col, row));
      }

      // MAX_VALUE marks the cached row count as stale. dirtyColumn keeps one past the highest
      // column written, so writing column 4 makes it at least 5.
      this.cachedRowCount = Integer.MAX_VALUE;
      this.dirtyColumn = MathUtil.max(this.dirtyColumn, col + 1);
      if (r != null) {
         r.release();
      }
   }

   /**
    * The record and then a copy of it are both applied to the same cell.
    */
   public void setCellWithStyle(int col, int row, CellEdit record) {
      this.applyFormat(col, row, (RecordModifier) record);
      CellEdit offsetRecord = record.copy();
      this.applyFormat(col, row, (RecordModifier) offsetRecord);
      if (offsetRecord != null) {
         offsetRecord.release();
      }
   }

   public void applyCellOperation(int col, int row, RecordModifier record) {
      FormulaCell3 cell = this.getOrCreateCell(col, row, new BoolHolder(false));
      // The cell's effective format is copied, modified by the record, and then applied back, so
      // the record sees the current style.
      CellFormat2 fmt = new CellFormat2(this.getEffectiveFormat(col, row));
      record.modify(cell, fmt);
      cell.applyStyle(fmt);
      this.refresh();
      if (fmt != null) {
         fmt.release();
      }

      if (cell != null) {
         cell.release();
      }
   }

   public void notifyCellValue(int row, int col, boolean cellNotRow, double height, Constants.TriState triState) {
      if (this.changeListener != null) {
         // cellNotRow picks the column callback over the row callback. The first two arguments are
         // passed through as index and count.
         if (cellNotRow) {
            this.changeListener.onColumnsSized(row, col, height, triState);
         } else {
            this.changeListener.onRowsSized(row, col, height, triState);
         }
      }
   }

   public void updateCellValue(int index, int count, boolean isCustom, double newWidth, boolean skipNotify, Constants.TriState triState) {
      this.applySize(index, count, isCustom, newWidth, triState);
      if (!skipNotify) {
         // Listeners are notified after the size is applied and before the refresh.
         this.notifyCellValue(index, count, isCustom, newWidth, triState);
      }

      this.refresh();
   }

   public void notifyCellFlag(int row, int col, boolean cellNotRow, boolean isVisible) {
      if (this.changeListener != null) {
         if (cellNotRow) {
            this.changeListener.onColumnsHidden(row, col, isVisible);
         } else {
            this.changeListener.onRowsHidden(row, col, isVisible);
         }
      }
   }

   public void updateCellFlag(int index, int count, boolean isCustom, boolean isHidden, boolean part) {
      this.setRowsHidden(index, count, isCustom, isHidden);
      if (!part) {
         this.notifyCellFlag(index, count, isCustom, isHidden);
      }

      this.refresh();
   }

   public void resolveMergedCell(
      int col, int row, boolean matchAnchor, BoolHolder outMerged, ByteBuf outColSpan, ByteBuf outRowSpan, ByteBuf outAnchorCol, ByteBuf outAnchorRow
   ) {
      // All outputs are reset first, so a cell with no merge reports false and anchor 0,0.
      if (outMerged != null) {
         outMerged.set(false);
      }

      if (outAnchorCol != null) {
         outAnchorCol.set(0);
      }

      if (outAnchorRow != null) {
         outAnchorRow.set(0);
      }

      // The cell caches its merge anchor in cacheRow/cacheCol. -1 means not yet computed and -2
      // means not merged, so the region scan runs only while a value is still -1.
      if (matchAnchor) {
         FormulaCell3 fact = this.getCell2(col, row);
         int cc = fact == null ? -1 : fact.cacheRow;
         int rc = fact == null ? -1 : fact.cacheCol;
         if (cc == -1 || rc == -1) {
            int n = ArchiveCodec.countItems(this.mergedRanges);

            for (int i = 0; i < n; i++) {
               MergedRegion span = (MergedRegion)ArchiveCodec.itemAt2(this.mergedRanges, i);
               // Both far edges are inclusive. For example, leftCol=2 and colSpan=3 match columns
               // 2 through 5. The anchor cell itself is excluded, so it reports as unmerged and
               // gets its span from getCellSpanInfo instead.
               if (span.leftCol <= col
                  && span.leftCol + span.colSpan >= col
                  && span.topRow <= row
                  && span.topRow + span.rowSpan >= row
                  && (span.leftCol != col || span.topRow != row)) {
                  // cacheRow holds the region's top row and cacheCol its left column. They are
                  // reported back as outAnchorRow and outAnchorCol.
                  cc = span.topRow;
                  rc = span.leftCol;
                  break;
               }
            }

            // -2 caches that the cell lies in no merged region
            if (cc == -1 || rc == -1) {
               cc = -2;
               rc = -2;
            }
         }

         if (cc != -2 && rc != -2) {
            if (outMerged != null) {
               outMerged.set(true);
            }

            if (outAnchorCol != null) {
               outAnchorCol.set(rc);
            }

            if (outAnchorRow != null) {
               outAnchorRow.set(cc);
            }
         }

         if (fact != null) {
            fact.cacheRow = cc;
            fact.cacheCol = rc;
         }
      }

      // Span info is looked up only for cells that are not inside a region, which includes
      // anchors. When outMerged is null, span info is always looked up.
      if (outMerged == null || !outMerged.get()) {
         this.getCellSpanInfo(col, row, outColSpan, outRowSpan);
      }
   }

   public void setRowValue(int row, boolean isColumn, double newHeight, Constants.TriState triState) {
      if (isColumn) {
         ChartLinkState e = this.getOrCreateRow2(row);
         // Column entries are also marked as explicitly sized. Rows only get a height.
         e.setWidth(newHeight);
         e.setSizeSet(true);
         // _invalid_bool leaves the custom flag unchanged. Any other value sets it to whether the
         // value is _true.
         if (triState != Constants.TriState._invalid_bool) {
            e.setCustom(triState == Constants.TriState._true);
         }

         if (e != null) {
            e.release();
         }
      } else {
         CellAccessor r = this.getOrCreateRow(row);
         r.setHeight(newHeight);
         if (triState != Constants.TriState._invalid_bool) {
            r.setCustom(triState == Constants.TriState._true);
         }

         if (r != null) {
            r.release();
         }
      }
   }

   public void setRowFlag(int row, boolean isColumn, boolean user) {
      if (isColumn) {
         ChartLinkState e = this.getOrCreateRow2(row);
         e.setUserFlag(user);
         if (e != null) {
            e.release();
         }
      } else {
         CellAccessor r = this.getOrCreateRow(row);
         r.setUserFlag(user);
         if (r != null) {
            r.release();
         }
      }
   }

   /**
    * An index of -1 means nothing needs translating. Every other index found must be a valid
    * position in refOldIndex. For columns and rows the index is reset to -1 after translation, so
    * a second call does not remap them.
    */
   public void refreshReferences(ArrayValue refOldIndex) {
      int n = ArchiveCodec.countItems(this.columnInfos);

      for (int i = 0; i < n; i++) {
         ChartLinkState column = (ChartLinkState)ArchiveCodec.itemAt2(this.columnInfos, i);
         if (column != null) {
            int index = column.getColIndex();
            if (index != -1) {
               int refIndex = ((IndexTable)ArchiveCodec.itemAt2(refOldIndex, index)).index();
               column.setRowIndex(refIndex);
               column.setColIndex(-1);
               this.notifyRowsInserted(i, refIndex);
            }
         }
      }

      n = ArchiveCodec.countItems(this.rows);

      for (int ix = 0; ix < n; ix++) {
         CellAccessor r = (CellAccessor)ArchiveCodec.itemAt2(this.rows, ix);
         if (r != null) {
            int col = r.getCol();
            if (col != -1) {
               int refCol = ((IndexTable)ArchiveCodec.itemAt2(refOldIndex, col)).index();
               r.setIndex(refCol);
               r.setCol(-1);
               this.notifyRowsDeleted(ix, refCol);
            }

            NodeList table = r.handle;
            int cs = ArchiveCodec.countItems(table);

            for (int j = 0; j < cs; j++) {
               FormulaCell3 cell = (FormulaCell3)ArchiveCodec.itemAt2(table, j);
               if (cell != null) {
                  int k = cell.getColumnIndex();
                  if (k != -1) {
                     int refk = ((IndexTable)ArchiveCodec.itemAt2(refOldIndex, k)).index();
                     cell.setRowIndex(refk);
                     this.notifyListener(j, ix, refk);
                  }
               }
            }
         }
      }
   }

   /**
    * Collects each distinct pending index once. indexOfNumber skips indices already in the list,
    * including ones that were there before the call.
    */
   public void refreshReferencesIn(NodeList refIndexTranslateList) {
      int n = ArchiveCodec.countItems(this.columnInfos);

      for (int i = 0; i < n; i++) {
         ChartLinkState column = (ChartLinkState)ArchiveCodec.itemAt2(this.columnInfos, i);
         if (column != null) {
            int index = column.getColIndex();
            if (index != -1 && ArchiveCodec.indexOfNumber(refIndexTranslateList, index) == -1) {
               IndexTable ref = IndexTable.instance().lookup(index);
               ArchiveCodec.appendItem(refIndexTranslateList, ref, false);
            }
         }
      }

      n = ArchiveCodec.countItems(this.rows);

      for (int ix = 0; ix < n; ix++) {
         CellAccessor r = (CellAccessor)ArchiveCodec.itemAt2(this.rows, ix);
         if (r != null) {
            int col = r.getCol();
            if (col != -1 && ArchiveCodec.indexOfNumber(refIndexTranslateList, col) == -1) {
               IndexTable ref = IndexTable.instance().lookup(col);
               ArchiveCodec.appendItem(refIndexTranslateList, ref, false);
            }

            NodeList table = r.handle;
            int cs = ArchiveCodec.countItems(table);

            for (int j = 0; j < cs; j++) {
               FormulaCell3 cell = (FormulaCell3)ArchiveCodec.itemAt2(table, j);
               if (cell != null) {
                  int k = cell.getColumnIndex();
                  if (k != -1 && ArchiveCodec.indexOfNumber(refIndexTranslateList, k) == -1) {
                     IndexTable ref = IndexTable.instance().lookup(k);
                     ArchiveCodec.appendItem(refIndexTranslateList, ref, false);
                  }
               }
            }
         }
      }
   }

   public void updateFormulaString(MutableString formulaString) {
      boolean saved = this.setProtectionCheck(true);
      if (this.isNotBlank(formulaString)) {
         this.prepareUpdate();
         this.replaceData(formulaString);
      }

      this.setProtectionCheck(saved);
   }

   public void getDimensions(ByteBuf outCol, ByteBuf outRow) {
      if (outCol != null) {
         outCol.set(this.activeRow);
      }

      if (outRow != null) {
         outRow.set(this.activeCol);
      }
   }

   public void setView(DateValue value) {
      // The identity check stops the current value from being released and then copied. The stored
      // value is a copy, so the caller keeps its own object.
      if (value != this.format) {
         if (this.format != null) {
            this.format.release();
            this.format = null;
         }

         this.format = (DateValue) (value != null ? value.copy() : null);
      }
   }

   public void setChangeListener(MessageEntry listener) {
      this.changeListener = listener;
   }

   public void shiftCells(CellBounds selection) {
      int top = selection.computeLeft();
      int bottom = selection.computeTop();
      int left = selection.computeRight();
      int right = selection.computeBottom();
      int rowOffset = selection.getOffsetX();
      int colOffset = selection.getOffsetY();
      // Regions already at the destination are removed before the source regions are copied there
      // with the offset applied.
      this.removeMergedRegions(left + colOffset, top + rowOffset, right + colOffset, bottom + rowOffset);
      // The count is taken before the loop appends, so regions added here are never revisited or
      // shifted a second time.
      int n = ArchiveCodec.countItems(this.mergedRanges);

      for (int i = 0; i < n; i++) {
         MergedRegion span = (MergedRegion)ArchiveCodec.itemAt2(this.mergedRanges, i);
         int sc = span.topRow;
         int sr = span.leftCol;
         if (top <= sc && sc <= bottom && left <= sr && sr <= right) {
            MergedRegion newSpan = new MergedRegion(sr + colOffset, sc + rowOffset, span.colSpan, span.rowSpan);
            ArchiveCodec.appendItem(this.mergedRanges, newSpan, false);
            this.registerMergedRegion(sr + colOffset, sc + rowOffset, span.colSpan, span.rowSpan);
         }
      }
   }

   public void setVisibility(ValueTypes.SheetVisibility vis) {
      this.visibility = vis;
   }

   public void addGridItem(DrawingAnchor item) {
      ArchiveCodec.appendItem(this.conditionalFormats, item, false);
   }

   public void addDrawing(FormulaResult drawing) {
      ArchiveCodec.appendItem(this.columnCache, drawing, false);
   }
}
