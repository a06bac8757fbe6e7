/*
 * Applies the formula layer's sheet edits to its own copy of a Worksheet. Most edit methods cast
 * that copy to Worksheet2 and forward the call with the same or narrowed arguments. setCell turns
 * a FormulaCell3 into a stored cell record and attaches a CellChangeListener to the cell.
 * storeValue writes a computed number into an existing formula record, and refreshMerges rebuilds
 * merges from the model's list. dispose releases the copy and sets the field to null, so any call
 * that uses sheet after it meets a null field.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

class DelegatingSheetView extends Cursor2 {
   /**
    * Copy of the worksheet passed to the constructor, or null when null was passed; dispose clears
    * it. The four check methods call it as a plain Worksheet, and the edit methods cast it to
    * Worksheet2.
    */
   public Worksheet sheet = null;

   public DelegatingSheetView(com.valroro.text.BaseValue owner, SheetModel model, Worksheet sheet) {
      super(owner, model);
      this.sheet = (Worksheet)(sheet != null ? sheet.copy() : null);
   }
   @Override
   public void save() {
      // As SheetEditor.save for XLSX, this fills the model from the file's sheet: the XLS handler
      // (SheetView) holds the BIFF workbook and the import state. Any other owner makes save do
      // nothing. The sheet's position in its book is looked up when saving, not when constructing.
      if (owner instanceof SheetView) {
         SheetView channel = (SheetView)owner;
         int sheetIndex = model.printer.indexOf(model);
         // Writes from the owner's sheet and viewState, not from this view's copied sheet.
         SheetWriter.writeSheet(channel.sheet, channel.viewState, model.printer, model, sheetIndex);
      }
   }
   /**
    * Both arguments are narrowed to char before the call, so -1 arrives as 65535.
    */
   @Override
   public void insertColumns(int v1, int v2) {
      ((Worksheet2)sheet).insertColumns((char)v1, (char)v2);
   }
   /**
    * The width is rounded half away from zero before the cast to short. For example, 12.5 points
    * gives 250.0 + 0.5, which truncates to 250, and -0.03 gives -0.6 - 0.5 = -1.1, which truncates
    * to -1.
    */
   @Override
   public void setColumnWidths(int index, int flags, double vPos, Constants.TriState v4) {
      // stored in twentieths of a point
      short width = (short)(vPos * 20.0 < 0.0 ? vPos * 20.0 - 0.5 : vPos * 20.0 + 0.5);
      ((Worksheet2)sheet).applyColumnWidth(index, flags, width, v4);
   }
   /**
    * The style index is narrowed to char, so only values from 0 to 65535 pass through unchanged.
    */
   @Override
   public void setCellStyle(int range_x, int range_y, int vPos) {
      ((Worksheet2)sheet).setColumnStyle(range_x, range_y, (char)vPos);
   }
   @Override
   public void setUsedRange(int startX, int startY, int endX, int endY) {
      ((Worksheet2)sheet).setUsedRange(startX, startY, endX, endY);
   }
   @Override
   public void moveArea(int v1, int v2, int v3, int v4, int v5, int v6) {
      ((Worksheet2)sheet).moveArea(v1, v2, v3, v4, v5, v6);
   }
   /**
    * The NameDefinition is passed unchanged. setCell builds one from a cell's formula text and
    * passes it to setValueAt in the same way.
    */
   @Override
   public void setFormula(int range_x, int range_y, NameDefinition data) {
      ((Worksheet2)sheet).setValueAt(range_x, range_y, data);
   }
   /** A number is written as the FORMULA record's result; other results keep the record as it is. */
   @Override
   public void storeValue(int col, int row, FormulaCell3 cell) {
      // Nothing is written when there is no record at the position, when the record has no formula
      // part, or when the result is not a number.
      CellHolder stored = ((Worksheet2)sheet).getCellAt(col, row);
      if (stored != null && stored.formulaCell != null && cell.getValueType() == CellEnums.CellType._ct_number) {
         // getNumber reports problems through this ErrorState, which is released after the write
         // without being read.
         ErrorState error = new ErrorState();
         stored.formulaCell.cellCoord.setResult(cell.getNumber(error));
         error.release();
      }
   }
   @Override
   public void setCell(int range_x, int range_y, FormulaCell3 cell) {
      Worksheet2 ws = (Worksheet2)sheet;
      MutableString label;
      ErrorState error = new ErrorState();
      CellHolder vCell;
      // Cells without content store their value directly. A null cell counts as empty, so it
      // detaches whatever record is at that position.
      if (cell == null || !cell.hasContent()) {
        CellEnums.CellType cellType = cell != null ? cell.getValueType() : CellEnums.CellType._ct_empty;
        switch (cellType) {
          case _ct_empty:
            vCell = ws.detachCell(range_x, range_y);
            break;
          case _ct_text:
            // The text is read back from the model by position, not taken from the cell, and the
            // label is released once setTextAt has it.
            label = model.getCellValue2(range_x, range_y);
            vCell = ws.setTextAt(range_x, range_y, label);
            if (label != null)
              label.release();
            break;
          case _ct_number:
            vCell = ws.setNumberAt(range_x, range_y, cell.getNumber(error));
            break;
          case _ct_logical:
            vCell = ws.setBooleanAt(range_x, range_y, cell.getBoolean(error));
            break;
          case _ct_error_value:
            // Each formula error maps to the BoolErrorValue of the same kind. Any value not listed
            // below falls to _boolerr_null.
            FormulaEnums.WseResult err = cell.getError();
            CellErrors.BoolErrorValue v;
            switch (err) {
              case _wse_div_by_zero:
                v = CellErrors.BoolErrorValue._boolerr_div0;
                break;
              case _wse_invalid_value:
                v = CellErrors.BoolErrorValue._boolerr_value;
                break;
              case _wse_invalid_ref:
                v = CellErrors.BoolErrorValue._boolerr_ref;
                break;
              case _wse_name:
                v = CellErrors.BoolErrorValue._boolerr_name;
                break;
              case _wse_invalid_number:
                v = CellErrors.BoolErrorValue._boolerr_num;
                break;
              case _wse_n_a:
                v = CellErrors.BoolErrorValue._boolerr_na;
                break;
              case _wse_getting_data:
                v = CellErrors.BoolErrorValue._boolerr_getting_data;
                break;
              default:
                v = CellErrors.BoolErrorValue._boolerr_null;
                break;
            }
            vCell = ws.setErrorAt(range_x, range_y, v);
            break;
          // Other value types store nothing and leave vCell null, which skips the listener step
          // below.
          default:
            vCell = null;
            break;
        }
      }
      else {
        // A cell with content is stored as formula text. The temporary NameDefinition and label
        // are released once they have been handed to setValueAt.
        label = cell.getContentNode().toFormula(false);
        NameDefinition formulavalue = new NameDefinition(null);
        formulavalue.setLabelText(label);
        vCell = ws.setValueAt(range_x, range_y, formulavalue);
        formulavalue.release();
        if (label != null)
          label.release();
      }
      // A listener is attached only when both a cell and a stored record exist. It gets a copy of
      // the record, and the local reference is released after setEditor.
      if (cell != null && vCell != null) {
        CellChangeListener delegate = new CellChangeListener(this, cell, (CellHolder)(vCell == null ? null : vCell.copy()));
        cell.setEditor(delegate);
        delegate.release();
      }
      error.release();
   }
   @Override
   public void setColumnsHidden(int v1, int v2, boolean v3) {
      ((Worksheet2)sheet).setColumnsVisible(v1, v2, v3);
   }
   @Override
   public void setSheetName(MutableString item) {
      ((Worksheet2)sheet).setSheetName(item);
   }
   @Override
   public void setSelection(SelectionSet item) {
      ((Worksheet2)sheet).setSelectedRanges(item);
   }
   @Override
   public void moveCells(int[] indices, int src, int dst, int v3, int v4) {
      ((Worksheet2)sheet).sortRows(indices, src, dst, v3, v4);
   }
   @Override
   public void clean() {
      ((Worksheet2)sheet).clean_records();
   }
   /**
    * Both arguments are narrowed to char, as in insertColumns.
    */
   @Override
   public void deleteColumns(int index, int flags) {
      ((Worksheet2)sheet).deleteColumns((char)index, (char)flags);
   }
   /**
    * Rounded half away from zero, as for widths: 14.4 points gives 288.0 + 0.5, which truncates to
    * 288.
    */
   @Override
   public void setRowHeights(int index, int flags, double vPos, Constants.TriState v4) {
      // stored in twentieths of a point
      short height = (short)(vPos * 20.0 < 0.0 ? vPos * 20.0 - 0.5 : vPos * 20.0 + 0.5);
      ((Worksheet2)sheet).setColumnFormat(index, flags, height, v4);
   }
   @Override
   public void setViewRange(int v1, int v2, int v3, int v4) {
      ((Worksheet2)sheet).setViewRange(v1, v2, v3, v4);
   }
   @Override
   public void setRowsHidden(int v1, int v2, boolean v3) {
      ((Worksheet2)sheet).setColumnsHidden(v1, v2, v3);
   }
   @Override
   public void moveRows(int[] indices, int src, int dst, int v3, int v4) {
      ((Worksheet2)sheet).sortColumns(indices, src, dst, v3, v4);
   }
   /**
    * Both arguments are narrowed to char, so values above 65535 wrap.
    */
   @Override
   public void insertRows(int v1, int v2) {
      ((Worksheet2)sheet).insertRows((char)v1, (char)v2);
   }
   /**
    * v3 and v4 are spans added to the start. Merging at (2, 5) with spans 3 and 1 bounds the area
    * at (2, 5) to (5, 6), with the flag true, where refreshMerges passes false.
    */
   @Override
   public void mergeCells(int v1, int v2, int v3, int v4) {
      ((Worksheet2)sheet).applyArrayBounds(v1, v2, v1 + v3, v2 + v4, true);
   }
   /**
    * Returns null, unlike SheetEditor, which forwards to its part, so callers must accept an
    * absent child list.
    */
   @Override
   public NodeList getChildren() {
      return null;
   }
   /**
    * The range and cell checks query the Worksheet directly, without the Worksheet2 cast the edit
    * methods use.
    */
   @Override
   public SheetPolicy.ActionResult checkFormatRange(int startX, int startY, int endX, int endY) {
      return sheet.checkFormatRange(startX, startY, endX, endY);
   }
   /**
    * Both arguments are narrowed to char before deleteRows.
    */
   @Override
   public void deleteRows(int count, int index) {
      ((Worksheet2)sheet).deleteRows((char)count, (char)index);
   }
   @Override
   public SheetPolicy.ActionResult checkEditRange(int startX, int startY, int endX, int endY) {
      return sheet.checkEditRange(startX, startY, endX, endY);
   }
   @Override
   public void clearCellStyle(int xPos, int yPos) {
      // A position with no record is ignored. Otherwise the record's extra value is set to zero.
      CellHolder holder = ((Worksheet2)sheet).getCellAt(xPos, yPos);
      if (holder != null)
         holder.setExtra('\0');
   }
   @Override
   public void setColumnStyle(int flags, int index) {
      ((Worksheet2)sheet).setRowHeight(flags, (char)index);
   }
   @Override
   public void setRowStyle(int flags, int index) {
      ((Worksheet2)sheet).setRowStyle(flags, (char)index);
   }
   /**
    * The cell records are removed first. Each merged area in the model is then applied again with
    * false as the last flag, and an empty list leaves only the removal.
    */
   @Override
   public void refreshMerges(int cell_xpos, int cell_ypos) {
      ((Worksheet2)sheet).removeCellRecords();
      NodeList areas = model.getMergedRanges();
      if (!ArchiveCodec.isEmpty((ArrayValue)areas)) {
         int count = ArchiveCodec.countItems((ArrayValue)areas);
         for (int i = 0; i < count; i++) {
            MergedRegion area = (MergedRegion)ArchiveCodec.itemAt2(areas, i);
            int column = area.leftCol;
            int row = area.topRow;
            // every merged area except the one starting at the given cell is re-applied
            if (column != cell_xpos || row != cell_ypos) {
               // End positions are start plus span: an area at column 2, row 4 with colSpan 3 and
               // rowSpan 1 is applied from (2, 4) to (5, 5).
               int endColumn = area.colSpan + column;
               int endRow = row + area.rowSpan;
               ((Worksheet2)sheet).applyArrayBounds(column, row, endColumn, endRow, false);
            }
         }
      }
   }
   @Override
   public NameDefinition getFormula(int xPos, int yPos) {
      return ((Worksheet2)sheet).getCellData(xPos, yPos);
   }
   @Override
   public void setActiveCell(int v1, int v2) {
      ((Worksheet2)sheet).setActiveCell(v1, v2);
   }
   @Override
   public void setTopLeftCell(int v1, int v2) {
      ((Worksheet2)sheet).setTopLeftCell(v1, v2);
   }
   @Override
   public SheetPolicy.ActionResult checkFormat(int xPos, int yPos) {
      return sheet.checkFormat(xPos, yPos);
   }
   @Override
   public SheetPolicy.ActionResult checkEdit(int xPos, int yPos) {
      return sheet.checkEdit(xPos, yPos);
   }
   @Override
   public void dispose() {
      // Releases the copy once and nulls the field, so a second dispose does nothing.
      if (sheet != null) {
         sheet.release();
         sheet = null;
      }
   }
}
