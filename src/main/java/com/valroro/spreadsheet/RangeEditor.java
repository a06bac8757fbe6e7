/*
 * RangeEditor turns a Selection into SheetModel calls: nearly every method first checks whether
 * the selection covers whole rows (rowSelected), whole columns (colSelected), a block or a single
 * cell, then forwards row or column start, extent or inclusive end corners to a matching sheet
 * method. Action methods take a boolean that either performs the change (returning the allowed
 * result) or only asks the sheet for an ActionResult verdict, so a caller can check first and
 * perform second with the same arguments. Query methods fill holder objects and report through an
 * optional BoolHolder whether the selection is uniform; the hasUniform methods combine that flag
 * with an equality test. setWorkbook must run before setSheet or any of the sheet-counting
 * methods, since they read workbook without a null check. Only getText, getDisplayText, getMaxRows
 * and getMaxColumns tolerate a null sheet.
 */
package com.valroro.spreadsheet;

import com.valroro.o2.formula.CellExtent;
import com.valroro.o2.formula.ErrorState;
import com.valroro.o2.formula.FunctionEnums;
import com.valroro.o2.formula.FunctionEnums.CellChangeType;
import com.valroro.o2.formula.FunctionEnums.HorizAlignHolder;
import com.valroro.o2.formula.FunctionEnums.HorizAlignKind;
import com.valroro.o2.formula.FunctionEnums.VertAlignHolder;
import com.valroro.o2.formula.FunctionEnums.VertAlignKind;
import com.valroro.o2.formula.SheetModel;
import com.valroro.o2.formula.SheetHandle;
import com.valroro.o2.formula.SheetEnums;
import com.valroro.o2.formula.ValueTypes;
import com.valroro.o2.formula.XlsEnums;
import com.valroro.o2.formula.CellEnums.DataType;
import com.valroro.o2.formula.ValueTypes.DataTypeHolder;
import com.valroro.o2.formula.ValueTypes.NegativeStyle;
import com.valroro.o2.formula.ValueTypes.NegativeStyleSetter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Constants.DefaultDatePattern;
import com.valroro.datetime.Constants.DefaultDatePatternHolder;
import com.valroro.datetime.Constants.DefaultTimePattern;
import com.valroro.datetime.Constants.DefaultTimePatternHolder;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

/**
 * Holds no state beyond one workbook and one sheet; callers swap the sheet through setSheet.
 */
public class RangeEditor {

  /**
   * Supplies the entry list that the index and count methods walk through getStyleCount and
   * getStyleAt.
   */
  public SheetHandle workbook;
  /**
   * Stays null until setSheet is called.
   */
  public SheetModel sheet = null;
  /**
   * Static and mutable, so a change affects every instance; it is the floor for getMaxRows and,
   * minus one, the row extent moveRegion uses for a whole-column target.
   */
  public static int defaultRows = 999;
  /**
   * Static and mutable like defaultRows; it is the floor for getMaxColumns and, minus one, the
   * column extent moveRegion uses for a whole-row target.
   */
  public static int defaultColumns = 78;
  /** Sheet size limits: 16384 columns (as SheetModel.getMaxColumnCount) and 1048576 rows. */
  public static final int MAX_COLUMNS = 16384;
  public static final int MAX_ROWS = 1048576;

  /**
   * Finds the workbook index of the zero-based count-th entry of the given kind, or the entry
   * count if fewer match. checked grows once per pass, so it equals ii. Example with kinds A, B,
   * A, count 1 and kind A: index 0 matches with foundCount 0 and bumps it to 1, index 1 is
   * skipped, index 2 matches with foundCount 1 and returns 2.
   */
  public int indexOfNthOfType(int count, XlsEnums.SheetKind kind) {
    int foundCount = 0;
    int checked = 0;
    int c = workbook.getStyleCount();
    for (int ii = 0; ii < c; ii++) {
      if (workbook.getStyleAt(ii).getKind() == kind) {
        if (foundCount == count) {
          return checked;
        } else {
          foundCount++;
        }
      }
      checked++;
    }
    return checked;
  }

  /**
   * Returns the workbook index of the index-th sheet with the visibility, counting from zero (tab
   * positions count visible sheets only). If fewer match, it returns the sheet count.
   */
  public int toSheetIndex(int index, SheetEnums.SheetVisibility visibility) {
    int found = 0;
    int c = workbook.getStyleCount();
    for (int ii = 0; ii < c; ii++) {
      if (workbook.getStyleAt(ii).getSheetVisibility() == visibility) {
        // Example with visibilities V, H, V and index 1 for V: index 0 bumps found to 1, index 2
        // meets found == 1 and returns 2.
        if (found == index) return ii;
        found++;
      }
    }
    return c;
  }

  /**
   * Counts the sheets with the visibility.
   */
  public int countSheets(SheetEnums.SheetVisibility visibility) {
    int count = 0;
    int c = workbook.getStyleCount();
    for (int ii = 0; ii < c; ii++) {
      if (workbook.getStyleAt(ii).getSheetVisibility() == visibility) count++;
    }
    return count;
  }

  /**
   * Counts the workbook entries of the given kind; the parameter name aside, any SheetKind is
   * accepted.
   */
  int countOfType(XlsEnums.SheetKind worksheet) {
    int count = 0;
    int c = workbook.getStyleCount();
    for (int ii = 0; ii < c; ii++) {
      if (workbook.getStyleAt(ii).getKind() == worksheet) count++;
    }
    return count;
  }

  /**
   * Whole rows go to applyInsertAction with the selection's row as source, col as destination and
   * rowExtent as count; whole columns go to applyDeleteAction with the selection's col as source
   * and row as destination; anything else goes to applyRangeCopyAction with the selection's column
   * and row, then row and col, then the two extents. With performAction false the sheet is only
   * asked for a verdict.
   */
  public ValueTypes.ActionResult applyToRegion(Selection selection, int row,
      int col, SheetModel model, boolean performAction) {
    if (selection.rowSelected) {
      return applyInsertAction(performAction, model, selection.row, col, selection.rowExtent);
    } else if (selection.colSelected) {
      return applyDeleteAction(performAction, model, selection.col, row, selection.colExtent);
    }
    return applyRangeCopyAction(performAction, model, selection.col, selection.row, row, col,
        selection.colExtent, selection.rowExtent);
  }

  /**
   * The second Selection, named row, is the destination and the boolean col is the perform flag.
   * Whole rows and whole columns take their count from the destination's extent; a multi-cell
   * block takes its size from the source; a single source cell is spread over the destination's
   * extents.
   */
  public ValueTypes.ActionResult moveRegion(Selection selection, Selection row, SheetModel model, boolean col) {
    // Stays allowed when the single-cell copy below is performed, since that path returns no
    // verdict.
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    if (selection.rowSelected) {
      result = applyCellTransfer(col, model, selection.row, row.row, row.rowExtent);
    } else if (selection.colSelected) {
      result = applyCellCopyAction(col, model, selection.col, row.col, row.colExtent);
    } else {
      // Source and destination are passed as column then row, followed by the source's column and
      // row extents.
      if (selection.colExtent > 1 || selection.rowExtent > 1) {
        result = applyRangeTransfer(col, model, selection.col, selection.row,
            row.col, row.row,
            selection.colExtent, selection.rowExtent);
      } else {
        // The destination extents are copied locally. A whole-column target gets rowExtent
        // defaultRows - 1 (998 with the default) and a whole-row target gets colExtent
        // defaultColumns - 1 (77), so the copy below runs to those limits.
        int colExtent = row.colExtent;
        int rowExtent = row.rowExtent;
        if (row.colSelected) rowExtent = defaultRows - 1;
        else if (row.rowSelected) colExtent = defaultColumns - 1;
        // This copy runs only when col is true; otherwise the sheet is asked for its verdict.
        // The end corner is inclusive: a target at column 2 with colExtent 3 ends at column 4.
        if (col) {
          sheet.copyCellRange(model, selection.col, selection.row,
              row.col, row.row, row.col + colExtent - 1, row.row + rowExtent - 1, true);
        } else {
          result = sheet.checkCanCopyRange(selection.col, selection.row, row.col, row.row,
              colExtent, rowExtent);
        }
      }
    }
    return result;
  }

  /**
   * Performing calls removeRowsAndRefresh with row and count; the verdict comes from
   * checkCanDeleteColumnRange with the same pair.
   */
  ValueTypes.ActionResult applyRowAction(boolean performAction, int row, int count) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    if (performAction) {
      sheet.removeRowsAndRefresh(row, count);
    } else {
      result = sheet.checkCanDeleteColumnRange(row, count);
    }
    return result;
  }

  /**
   * Takes two corners in the order clearContents passes them: start column and row, then inclusive
   * end column and row. Performing clears with _cct_clear_formatting; the verdict comes from
   * checkCanShiftRange with a true flag.
   */
  ValueTypes.ActionResult applyClearRange(boolean performAction, int row, int col,
      int row1, int col1) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    if (performAction) {
      sheet.applyClearRange(row, col, row1, col1, CellChangeType._cct_clear_formatting);
    } else {
      result = sheet.checkCanShiftRange(row, col, row1, col1, true);
    }
    return result;
  }

  /**
   * Same corner order as applyClearRange, but the caller picks the change type; the verdict comes
   * from checkFormatRange.
   */
  ValueTypes.ActionResult applyFormatRange(boolean perform, int row, int col, int row1, int col1,
      CellChangeType cellCtoengType) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    if (perform) {
      sheet.applyClearRange(row, col, row1, col1, cellCtoengType);
    } else {
      result = sheet.checkFormatRange(row, col, row1, col1);
    }
    return result;
  }

  /**
   * clearFormatting passes the row extent as col, so the pair is a start row and a count handed to
   * applyFormatAllColumns or checkCanEditColumnRange.
   */
  ValueTypes.ActionResult applyFormatToRow(boolean perform, int row, int col,
      CellChangeType clearFormatting) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    if (perform) {
      sheet.applyFormatAllColumns(row, col, clearFormatting);
    } else {
      result = sheet.checkCanEditColumnRange(row, col);
    }
    return result;
  }

  /**
   * Performing pastes rowCount rows from model via pasteRows with a true flag; the verdict comes
   * from getCellFormatState with the same three numbers.
   */
  ValueTypes.ActionResult applyCellTransfer(boolean col, SheetModel model, int sourceRow,
      int destRow, int rowCount) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    if (col) {
      sheet.pasteRows(model, sourceRow, destRow, rowCount, true);
    } else {
      result = sheet.getCellFormatState(sourceRow, destRow, rowCount);
    }
    return result;
  }

  /**
   * All six numbers pass through in order; moveRegion supplies source column and row, destination
   * column and row, then the column and row extents.
   */
  ValueTypes.ActionResult applyRangeTransfer(boolean col, SheetModel model, int row, int col1, int row1,
      int col11, int row2, int col2) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    if (col) {
      sheet.pasteCellBlock(model, row, col1, row1, col11, row2, col2, true);
    } else {
      result = sheet.checkCanCopyRange(row, col1, row1, col11, row2, col2);
    }
    return result;
  }

  /**
   * Returns null until setSheet has been called.
   */
  public SheetModel getSheet() {
    return sheet;
  }

  /**
   * Returns an empty string when no sheet is set, so callers need no null check.
   */
  public String getText(int row, int col) {
    String value = null;
    if (null != sheet) {
      value = sheet.getValueAt(row, col).toString();
    }
    return value == null ? "" : value;
  }

  /**
   * Only a non-null empty string takes the first branch, which calls applyFormatOptionToRange with
   * _cct_leave_formatting instead of writing content; a null value reaches the else branch and is
   * wrapped in a MutableString.
   */
  public void setText(int row, int col, String value) {
    if (value != null && value.length() == 0) {
      sheet.applyFormatOptionToRange(row, col, CellChangeType._cct_leave_formatting);
    } else {
      // A fresh ErrorState per call; nothing here reads it after setCellContent returns.
      final ErrorState defaultErrorState = new ErrorState();
      sheet.setCellContent(row, col, new MutableString(value), defaultErrorState);
    }
  }

  public void setWorkbook(SheetHandle workbook) {
    this.workbook = workbook;
  }

  /**
   * The sheet is stored first, then the workbook is asked for its index and deleteIfPresent is
   * called with it, so workbook must already be set.
   */
  public void setSheet(SheetModel sheet) {
    this.sheet = sheet;
    workbook.deleteIfPresent(workbook.indexOf(sheet));
  }

  /**
   * Whole-row and block selections both call applyCellScale with the row start and row extent, so
   * a block's columns play no part; whole columns call setRowHeight, which takes no position.
   */
  public void setNumber(Selection selection, double value) {
    if (selection.rowSelected) {
      sheet.applyCellScale(selection.row, selection.rowExtent, value, TriState._true);
    } else if (selection.colSelected) {
      sheet.setRowHeight(value);
    } else {
      sheet.applyCellScale(selection.row, selection.rowExtent, value, TriState._true);
    }
  }
  /**
   * Like the other toRange setters below, it converts the selection to one CellExtent and hands it
   * with the value to a single sheet call, so the row, column and block cases are left to the
   * sheet.
   */
  void setTimeFormat(Selection selection, DefaultTimePattern variant) {
    CellExtent extent = selection.toRange();
    sheet.setRangeFormatKind(extent, variant);
  }
  void setCurrencyFormat(Selection selection, Constants.CurrencyType type) {
    CellExtent extent = selection.toRange();
    sheet.setRangeFormatStyle(extent, type);
  }
  void setDateFormat(Selection selection, DefaultDatePattern kind) {
    CellExtent extent = selection.toRange();
    sheet.setRangeFormatType(extent, kind);
  }
  void setDateTimeFormat(Selection selection, DefaultDatePattern type, DefaultTimePattern kind) {
    CellExtent extent = selection.toRange();
    sheet.setRangeFormatTypeAndKind(extent, type, kind);
  }

  /**
   * Passes the data type to setRangeBorder over the selection's extent.
   */
  void setDataType(Selection selection, DataType dt) {
    CellExtent extent = selection.toRange();
    sheet.setRangeBorder(extent, dt);
  }
  /**
   * Passes the negative style to setRangeFill over the selection's extent.
   */
  void setNegativeFormat(Selection selection, NegativeStyle n) {
    CellExtent extent = selection.toRange();
    sheet.setRangeFill(extent, n);
  }

  /**
   * The holder starts false and is then filled by whichever sheet query matches the selection; a
   * single cell uses isWrapped directly. Block queries take inclusive end corners, so col 2 with
   * colExtent 3 ends at 4.
   */
  boolean isUniform(Selection sel) {
    BoolHolder isEqual = new BoolHolder(false);
    if (sel.rowSelected) {
      sheet.getThousandSeparatorFlag(sel.row, sel.rowExtent, isEqual);
    } else if (sel.colSelected) {
      sheet.getThousandSepFlag(sel.col, sel.colExtent, isEqual);
    } else if (sel.colExtent > 1 || sel.rowExtent > 1) {
      sheet.hasThousandSeparator(sel.col, sel.row, sel.col + sel.colExtent - 1, sel.row + sel.rowExtent - 1, isEqual);
    } else {
      isEqual.set(sheet.isWrapped(sel.col, sel.row));
    }
    return isEqual.get();
  }

  /**
   * True only when getUniformColor says the selection is uniform and its value equals color; a
   * mixed selection yields false even if the returned value matches.
   */
  boolean hasUniformColor(Selection selection, int color) {
    BoolHolder isEqual = new BoolHolder();
    int current = getUniformColor(selection, isEqual);
    return isEqual.get() && color == current;
  }

  /**
   * Reads the span at the selection's top-left cell, writes 0, 1 or 2 into state and reports
   * whether that differs from what state held on entry.
   */
  boolean updateSpanState(Selection selection, ByteBuf state) {
    boolean changed = false;
    int previous = state.get();
    BoolHolder flag = new BoolHolder(false);
    ByteBuf colSpan = new ByteBuf(0);
    ByteBuf rowSpan = new ByteBuf(0);
    ByteBuf anchorCol = new ByteBuf(0);
    ByteBuf anchorRow = new ByteBuf(0);
    // Resetting first means a cell whose spans are both zero ends at 0.
    state.set(0);
    sheet.getSpanAt(selection.col, selection.row, false, flag, colSpan, rowSpan, anchorCol, anchorRow);
    if (colSpan.get() > 0 || rowSpan.get() > 0) {
      // 1 when the span matches the selection exactly, 2 when it does not
      if (colSpan.get() == selection.colExtent - 1 && rowSpan.get() == selection.rowExtent - 1) {
        state.set(1);
      } else {
        state.set(2);
      }
    }
    // changed is never set, so this is true exactly when the state moved, as from 0 to 1.
    return state.get() != previous ? true : changed;
  }

  /**
   * Records the holder's value on entry, refills it from the sheet for the selection's shape and
   * returns true when the new type differs. Blocks use inclusive end corners; a single cell uses
   * getCellDataType.
   */
  boolean updateDataType(Selection selection, DataTypeHolder holder) {
    DataType previous = holder.get();
    if (selection.rowSelected) {
      sheet.readRowDataType(selection.row, selection.rowExtent, holder);
    } else if (selection.colSelected) {
      sheet.canGetDataType(selection.col, selection.colExtent, holder);
    } else if (selection.colExtent <= 1 && selection.rowExtent <= 1) {
      holder.set(sheet.getCellDataType(selection.col, selection.row));
    } else {
      sheet.getRangeDisplayType(selection.col, selection.row, selection.col + selection.colExtent - 1,
          selection.row + selection.rowExtent - 1, holder);
    }
    return !holder.get().equals(previous);
  }

  /**
   * Calls equals on name, so name must not be null; getUniformFontName substitutes Helvetica for
   * an empty result, so an empty name never matches.
   */
  boolean hasUniformFontName(Selection sel, String name) {
    BoolHolder isEqual = new BoolHolder();
    String result = getUniformFontName(sel, isEqual);
    return isEqual.get() && name.equals(result);
  }

  /**
   * True only when the selection reports uniform and its alignment equals value.
   */
  boolean hasUniformHorizontalAlign(Selection selection, HorizAlignKind value) {
    BoolHolder isEqual = new BoolHolder();
    HorizAlignKind textOnly = getUniformHAlign(selection, isEqual);
    return isEqual.get() && value.equals(textOnly);
  }

  
  /**
   * True only when the selection reports uniform and its vertical alignment equals v.
   */
  boolean hasUniformVerticalAlign(Selection selection, VertAlignKind v) {
    BoolHolder isEqual = new BoolHolder();
    VertAlignKind valign = getUniformVAlign(selection, isEqual);
    return isEqual.get() && v.equals(valign);
  }
  /**
   * Compares against applyBooleanTo's value, and only when that call reports the selection
   * uniform.
   */
  boolean hasUniformBoolean(Selection other, boolean uniform) {
    BoolHolder equal = new BoolHolder();
    boolean myValue = applyBooleanTo(other, equal);
    return equal.get() && uniform == myValue;
  }
  /**
   * The holder starts at currency_invalid, which comes back if the sheet query leaves it
   * unchanged; a single cell is read through getStyle.
   */
  Constants.CurrencyType getCurrencyFormat(Selection sel) {
    Constants.CurrencyHolder qtyFormat = new Constants.CurrencyHolder(Constants.CurrencyType.currency_invalid);
    if (sel.rowSelected) {
      sheet.getCurrencyCodeAt(sel.row, sel.rowExtent, qtyFormat);
    } else if (sel.colSelected) {
      sheet.canResetCell(sel.col, sel.colExtent, qtyFormat);
    } else if (sel.colExtent <= 1 && sel.rowExtent <= 1) {
      qtyFormat.set(sheet.getStyle(sel.col, sel.row));
    } else {
      sheet.getRangeCurrencyCode(sel.col, sel.row, sel.col + sel.colExtent - 1, sel.row + sel.rowExtent - 1,
          qtyFormat);
    }
    Constants.CurrencyType textFormat = qtyFormat.get();
    return textFormat;
  }
  
  /**
   * Performing calls deleteRowsChecked with the column start and count; the verdict comes from
   * checkCanDeleteRowRange.
   */
  ValueTypes.ActionResult applyColumnAction(boolean performAction, int col, int count) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    if (performAction) {
      sheet.deleteRowsChecked(col, count);
    } else {
      result = sheet.checkCanDeleteRowRange(col, count);
    }
    return result;
  }

  /**
   * Performing calls setBorderStyle with the column start, count and change type; the verdict
   * comes from checkCanEditRowRange.
   */
  ValueTypes.ActionResult applyFormatToColumn(boolean perform, int col, int count,
      CellChangeType cellCtoengType) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    if (perform) {
      sheet.setBorderStyle(col, count, cellCtoengType);
    } else {
      result = sheet.checkCanEditRowRange(col, count);
    }
    return result;
  }

  /**
   * Performing copies colCount columns from model via copyColumns with a true flag; the verdict
   * comes from getCellEditState.
   */
  ValueTypes.ActionResult applyCellCopyAction(boolean col, SheetModel model, int sourceCol, int destCol,
      int colCount) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    if (col) {
      sheet.copyColumns(model, sourceCol, destCol, colCount, true);
    } else {
      result = sheet.getCellEditState(sourceCol, destCol, colCount);
    }
    return result;
  }

  /**
   * Forwards all six numbers in order to copyCellBlock, which takes no trailing flag, or to
   * getValueRangeType for a verdict.
   */
  ValueTypes.ActionResult applyRangeCopyAction(boolean col, SheetModel model, int row, int col1, int row1,
      int col11, int row2, int col2) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    if (col) {
      sheet.copyCellBlock(model, row, col1, row1, col11, row2, col2);
    } else {
      result = sheet.getValueRangeType(row, col1, row1, col11, row2, col2);
    }
    return result;
  }

  /**
   * Reads through getCellValue2 instead of getValueAt and likewise yields an empty string with no
   * sheet set.
   */
  public String getDisplayText(int row, int col) {
    String value = null;
    if (null != sheet) {
      value = sheet.getCellValue2(row, col).toString();
    }
    return value == null ? "" : value;
  }

  /**
   * Whole rows call setColumnWidth, which takes no position; column and block selections run the
   * same setNumericValue call with the column start, column extent and TriState._false.
   */
  public void setNumberFormatted(Selection selection, double value) {
    if (selection.rowSelected) {
      sheet.setColumnWidth(value);
    } else if (selection.colSelected) {
      sheet.setNumericValue(selection.col, selection.colExtent, value, TriState._false);
    } else {
      sheet.setNumericValue(selection.col, selection.colExtent, value, TriState._false);
    }
  }
  void setIntValue(Selection selection, int value) {
    CellExtent extent = selection.toRange();
    sheet.setRangeColor(extent, value);
  }

  /**
   * Whole rows read column 0 across the selected rows; whole columns read only the first column
   * with a count of 1; a block reads only its first column, from its top row to getEndRow.
   */
  void readBackgroundColor(Selection selection, ByteBuf holder) {
    if (selection.rowSelected) {
      sheet.getFillColorAt(0, selection.row, 0, selection.getEndRow(), holder);
    } else if (selection.colSelected) {
      sheet.readCellWidth(selection.col, 1, holder);
    } else {
      sheet.getFillColorAt(selection.col, selection.row, selection.col, selection.getEndRow(), holder);
    }
  }

  /**
   * Passes the horizontal alignment to setRangeCellMode over the selection's extent.
   */
  void setHorizontalAlign(Selection selection, HorizAlignKind value) {
    CellExtent extent = selection.toRange();
    sheet.setRangeCellMode(extent, value);
  }

  /**
   * Passes the vertical alignment to setRangeWrap over the selection's extent.
   */
  void setVerticalAlign(Selection selection, VertAlignKind value) {
    CellExtent extent = selection.toRange();
    sheet.setRangeWrap(extent, value);
  }
  /**
   * The string is wrapped in a MutableString before setRangeText receives it.
   */
  void setTextValue(Selection selection, String value) {
    MutableString text = new MutableString(value);
    CellExtent region = selection.toRange();
    sheet.setRangeText(region, text);
  }
  /**
   * Passes the flag to setRangeFlag over the selection's extent.
   */
  void setBooleanValue(Selection selection, boolean wrapFlag) {
    CellExtent extent = selection.toRange();
    sheet.setRangeFlag(extent, wrapFlag);
  }

  /**
   * Reports whether the current sheet is protected; it needs a sheet to be set.
   */
  boolean isReadOnly() {
    return sheet.isProtected();
  }
  /**
   * Returns the flag the sheet query fills and puts the query's own boolean, the uniform
   * indicator, into global when one is given. A single cell is read with isHidden and keeps the
   * starting true, so it counts as uniform.
   */
  boolean applyBooleanTo(Selection input, BoolHolder global) {
    boolean lastIndex = true;
    BoolHolder someVal = new BoolHolder();
    if (input.rowSelected) {
      lastIndex = sheet.fillItalic(input.row, input.rowExtent, someVal);
    } else if (input.colSelected) {
      lastIndex = sheet.hasItalic(input.col, input.colExtent, someVal);
    } else {
      if (input.colExtent > 1 || input.rowExtent > 1) {
        lastIndex = sheet.hasItalic(input.col, input.row, input.col + input.colExtent - 1,
            input.row + input.rowExtent - 1,
            someVal);
      } else {
        someVal.set(sheet.isHidden(input.col, input.row));
      }
    }
    if (global != null) global.set(lastIndex);
    return someVal.get();
  }

  /**
   * Same pattern as applyBooleanTo: the sheet's boolean goes to uniform when given, the filled
   * flag is returned, and a single cell read through getCellFlag counts as uniform.
   */
  boolean hasUniformFlag(Selection input, BoolHolder uniform) {
    boolean valid = true;
    BoolHolder matching = new BoolHolder();
    if (input.rowSelected) {
      valid = sheet.hasBold(input.row, input.rowExtent, matching);
    } else if (input.colSelected) {
      valid = sheet.fetchRangeProperty(input.col, input.colExtent, matching);
    } else {
      if (input.colExtent > 1 || input.rowExtent > 1) {
        valid = sheet.getRangeBold(input.col, input.row, input.col + input.colExtent - 1,
            input.row + input.rowExtent - 1,
            matching);
      } else {
        matching.set(sheet.getCellFlag(input.col, input.row));
      }
    }
    if (uniform != null) uniform.set(valid);
    return matching.get();
  }

  /**
   * Keeps 200 columns of headroom past the sheet's reported maximum, never below defaultColumns: a
   * maximum of 10 gives 210, while no sheet gives 78 with the defaults.
   */
  public int getMaxColumns() {
    return Math.max(defaultColumns, sheet != null ? sheet.getMaxColumn() + 200 : defaultColumns);
  }
  /**
   * Whole rows read the full row range via readCellFont; whole columns read only the last column
   * through getEndCol with a count of 1; a block reads its last column from its top row to
   * getEndRow.
   */
  void readBorderColor(Selection input, ByteBuf global) {
    if (input.rowSelected) {
      sheet.readCellFont(input.row, input.rowExtent, global);
    } else if (input.colSelected) {
      sheet.readCellFill(input.getEndCol(), 1, global);
    } else {
      sheet.getFillValueAt(input.getEndCol(), input.row, input.getEndCol(), input.getEndRow(), global);
    }
  }
  /**
   * Uses getFontColor; true only when the selection is uniform and its value equals square.
   */
  boolean hasUniformIntColor(Selection input, int square) {
    BoolHolder equality = new BoolHolder();
    int globalVal = getFontColor(input, equality);
    return equality.get() && square == globalVal;
  }

  /**
   * The setter starts at _nfns_minus, which is returned if readNegativeStyle leaves it.
   */
  NegativeStyle getNegativeFormat(Selection sel) {
    CellExtent extent = sel.toRange();
    NegativeStyleSetter ns = new NegativeStyleSetter(NegativeStyle._nfns_minus);
    sheet.readNegativeStyle(extent, ns);
    return ns.get();
  }
  /**
   * applyRowColumnAction passes the row extent as value, so performing calls clearCellAt with a
   * start row and count; the verdict comes from checkCanInsertRows.
   */
  ValueTypes.ActionResult applyIndentAction(boolean performAction, int row, int value) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    if (performAction) {
      sheet.clearCellAt(row, value);
    } else {
      result = sheet.checkCanInsertRows(row, value);
    }
    return result;

  }
  /**
   * Performing copies rowCount rows from model with copyRowBlock; the verdict comes from
   * getRowSpanStatus.
   */
  ValueTypes.ActionResult applyInsertAction(boolean performAction, SheetModel model, int sourceRow, int destRow,
      int rowCount) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    if (performAction) {
      sheet.copyRowBlock(model, sourceRow, destRow, rowCount);
    } else {
      result = sheet.getRowSpanStatus(sourceRow, destRow, rowCount);
    }
    return result;
  }
  /**
   * Same holder pattern as hasUniformFlag; a single cell is read with the two-argument
   * hasUnderline and counts as uniform.
   */
  boolean hasUniformStyle(Selection input, BoolHolder global) {
    boolean valid = true;
    BoolHolder matching = new BoolHolder();
    if (input.rowSelected) {
      valid = sheet.fillColumn(input.row, input.rowExtent, matching);
    } else if (input.colSelected) {
      valid = sheet.getUnderlineFlag(input.col, input.colExtent, matching);
    } else {
      if (input.colExtent > 1 || input.rowExtent > 1) {
        valid = sheet.hasUnderline(input.col, input.row, input.col + input.colExtent - 1,
            input.row + input.rowExtent - 1,
            matching);
      } else {
        matching.set(sheet.hasUnderline(input.col, input.row));
      }
    }
    if (global != null) global.set(valid);
    return matching.get();
  }
  /**
   * Returns whatever the matching sheet query leaves in a default ByteBuf; a single cell is read
   * with getIndentLevel. No uniform flag is reported.
   */
  int getDecimalPlaces(Selection selection) {
    ByteBuf decimals = new ByteBuf();
    if (selection.rowSelected) {
      sheet.readDecimalPlaces(selection.row, selection.rowExtent, decimals);
    } else if (selection.colSelected) {
      sheet.readDecimalPlacesB(selection.col, selection.colExtent, decimals);
    } else {
      if (selection.colExtent > 1 || selection.rowExtent > 1) {
        sheet.getDecimalPlacesValue(selection.col, selection.row, selection.col + selection.colExtent - 1,
            selection.row + selection.rowExtent - 1,
            decimals);
      } else {
        decimals.set(sheet.getIndentLevel(selection.col, selection.row));
      }
    }
    return decimals.get();
  }
  /**
   * The buffer starts at 0xFFFFFF, returned if the query leaves it; scale receives the query's
   * uniform result, or true for a single cell read with getCellTypeValue.
   */
  int getUniformColor(Selection selection, BoolHolder scale) {
    boolean isEqual = true;
    ByteBuf byteBuf = new ByteBuf(0xFFFFFF);
    if (selection.rowSelected) {
      isEqual = sheet.getFontColorAt(selection.row, selection.rowExtent, byteBuf);
    } else if (selection.colSelected) {
      isEqual = sheet.canApplyColorAt(selection.col, selection.colExtent, byteBuf);
    } else {
      if (selection.colExtent > 1 || selection.rowExtent > 1) {
        isEqual = sheet.getRangeFontColor(selection.col, selection.row, selection.col + selection.colExtent - 1,
            selection.row + selection.rowExtent - 1,
            byteBuf);
      } else {
        byteBuf.set(sheet.getCellTypeValue(selection.col, selection.row));
      }
    }
    if (scale != null) scale.set(isEqual);
    return byteBuf.get();
  }

  /**
   * Performing calls removeRows with the column start and count; the verdict comes from
   * checkCanInsertColumns.
   */
  ValueTypes.ActionResult applyFillAction(boolean performAction, int col, int count) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    if (performAction) {
      sheet.removeRows(col, count);
    } else {
      result = sheet.checkCanInsertColumns(col, count);
    }
    return result;
  }

  /**
   * Performing copies colCount columns from model with copyBlock; the verdict comes from
   * getSpanStatus.
   */
  ValueTypes.ActionResult applyDeleteAction(boolean performAction, SheetModel model, int sourceCol, int destCol,
      int colCount) {
    ValueTypes.ActionResult result = ValueTypes.ActionResult._spreadsheet_action_allowed;
    if (performAction) {
      sheet.copyBlock(model, sourceCol, destCol, colCount);
    } else {
      result = sheet.getSpanStatus(sourceCol, destCol, colCount);
    }
    return result;
  }

  /**
   * Passes the integer to applyIntOption over the selection's extent.
   */
  void setTopBorder(Selection selection, int color) {
    CellExtent extent = selection.toRange();
    sheet.applyIntOption(extent, color);
  }

  /**
   * Whole rows read only the first row with a count of 1; whole columns read row 0 across the
   * selected columns; a block reads only its top row, from its first column to getEndCol.
   */
  void readBorderWidth(Selection selected, ByteBuf global) {
    if (selected.rowSelected) {
      sheet.readRowValue(selected.row, 1, global);
    } else if (selected.colSelected) {
      sheet.fillAlignment(selected.col, 0, selected.getEndCol(), 0, global);
    } else {
      sheet.fillAlignment(selected.col, selected.row, selected.getEndCol(), selected.row, global);
    }
  }

  /**
   * Passes the flag to applyBoolOption over the selection's extent.
   */
  void setOption(Selection selection, boolean value) {
    CellExtent extent = selection.toRange();
    sheet.applyBoolOption(extent, value);
  }

  /**
   * The buffer starts at 0xFF000000, a negative value as a Java int, and is returned if the query
   * leaves it; a single cell is read with getFontColorCode and counts as uniform.
   */
  int getFontColor(Selection selected, BoolHolder additional) {
    boolean isEqual = true;
    ByteBuf byteColor = new ByteBuf(0xFF000000);

    if (selected.rowSelected) {
      isEqual = sheet.fillFontSize(selected.row, selected.rowExtent, byteColor);
    } else if (selected.colSelected) {
      isEqual = sheet.getTextColorValue(selected.col, selected.colExtent, byteColor);
    } else {
      if (selected.colExtent > 1 || selected.rowExtent > 1) {
        isEqual = sheet.canApplyColor(selected.col, selected.row, selected.col + selected.colExtent - 1,
            selected.row + selected.rowExtent - 1,
            byteColor);
      } else {
        byteColor.set(sheet.getFontColorCode(selected.col, selected.row));
      }
    }
    if (additional != null) additional.set(isEqual);
    return byteColor.get();
  }
  /**
   * Whole rows read only the last row; whole columns read all selected columns; a block reads its
   * bottom row from its first column to getEndCol.
   */
  void readCellValues(Selection selection, ByteBuf propToLocalValue) {
    if (selection.rowSelected) {
      sheet.getValueCell(selection.getEndRow(), 1, propToLocalValue);
    } else if (selection.colSelected) {
      sheet.readCellFlags(selection.col, selection.colExtent, propToLocalValue);
    } else {
      sheet.fillLockedValue(selection.col, selection.getEndRow(), selection.getEndCol(), selection.getEndRow(),
          propToLocalValue);
    }
  }
  // True when any cell other than the top-left one has text.
  public boolean hasNonEmptyOtherCell(Selection selection) {
    // Rows run outer and columns inner, and getCellValue2 receives the column first. For a 2 by 2
    // block at row 5, column 3 the cells checked are (5,4), (6,3) and (6,4); a single cell or a
    // zero extent returns false.
    for (int ii = selection.row; ii < selection.row + selection.rowExtent; ii++) {
      for (int jj = selection.col; jj < selection.col + selection.colExtent; jj++) {
        if (ii != selection.row || jj != selection.col) {
          if (!sheet.getCellValue2(jj, ii).toString().equals("")) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Compares size with the truncated value from getFontSizeValue, and only when that call reports
   * the selection uniform.
   */
  boolean hasUniformFontSize(Selection selection, int size) {
    BoolHolder isEqual = new BoolHolder();
    int result = getFontSizeValue(selection, isEqual);
    return isEqual.get() && size == result;
  }

  /**
   * Uses hasUniformStyle; true only when the selection is uniform and its flag equals value.
   */
  boolean hasUniformUnderline(Selection sel, boolean value) {
    BoolHolder holder = new BoolHolder();
    boolean italic = hasUniformStyle(sel, holder);
    return holder.get() && value == italic;
  }
  /**
   * Fills the builder from the matching sheet query, or from getValueObject for a single cell,
   * then substitutes Helvetica when nothing was written.
   */
  String getUniformFontName(Selection sel, BoolHolder test) {
    boolean isEqual = true;
    TextBuilder out = new TextBuilder();
    if (sel.rowSelected) {
      isEqual = sheet.getFontNameAt(sel.row, sel.rowExtent, out);
    } else if (sel.colSelected) {
      isEqual = sheet.getFontName(sel.col, sel.colExtent, out);
    } else {
      if (sel.colExtent > 1 || sel.rowExtent > 1) {
        isEqual = sheet.getRangeFontName(sel.col, sel.row, sel.col + sel.colExtent - 1, sel.row + sel.rowExtent - 1,
            out);
      } else {
        out.setText(sheet.getValueObject(sel.col, sel.row));
      }
    }
    if (out.length() == 0) out.setText("Helvetica");
    if (test != null) test.set(isEqual);
    return out.toString();
  }

  /**
   * Uses hasUniformFlag; true only when the selection is uniform and its flag equals hidden.
   */
  boolean hasUniformBooleanFlag(Selection selected, boolean hidden) {
    BoolHolder test = new BoolHolder();
    boolean result = hasUniformFlag(selected, test);
    return test.get() && hidden == result;
  }

  /**
   * Keeps 200 rows of headroom past the used row count, never below defaultRows: 900 used rows
   * give 1100, while no sheet gives 999 with the defaults.
   */
  public int getMaxRows() {
    return Math.max(defaultRows, sheet != null ? sheet.getUsedRowCount() + 200 : defaultRows);
  }

  /**
   * The int size is widened to double for setRangeNumber.
   */
  void setFontSize(Selection selection, int fsize) {
    CellExtent extent = selection.toRange();
    sheet.setRangeNumber(extent, (double) fsize);
  }
  /**
   * Passes the flag to setUnderline over the selection's extent.
   */
  void setBold(Selection selection, boolean bold) {
    CellExtent extent = selection.toRange();
    sheet.setUnderline(extent, bold);
  }

  /**
   * Starts from 11, returned if the query leaves the value; the uniform flag goes to additional
   * when given.
   */
  int getFontSizeValue(Selection selection, BoolHolder additional) {
    boolean isEqual = true;
    MutableDouble byteColor = new MutableDouble(11);

    if (selection.rowSelected) {
      isEqual = sheet.getFontSizeAt(selection.row, selection.rowExtent, byteColor);
    } else if (selection.colSelected) {
      isEqual = sheet.getFontSize(selection.col, selection.colExtent, byteColor);
    } else {
      if (selection.colExtent > 1 || selection.rowExtent > 1) {
        isEqual = sheet.getRangeFontSize(selection.col, selection.row, selection.col + selection.colExtent - 1,
            selection.row + selection.rowExtent - 1,
            byteColor);
      } else {
        byteColor.set(sheet.getNumericValue(selection.col, selection.row));
      }
    }
    if (additional != null) additional.set(isEqual);
    // The cast truncates toward zero, so 10.5 becomes 10 and a range of 10.5 fails
    // hasUniformFontSize against 11.
    int result = (int) byteColor.get();
    return result;
  }

  /**
   * Passes the integer to setRangeFormatQuiet over the selection's extent.
   */
  void setTextRotation(Selection selection, int value) {
    CellExtent extent = selection.toRange();
    sheet.setRangeFormatQuiet(extent, value);
  }

  /**
   * Passes the flag to setRangeLocked over the selection's extent.
   */
  void setItalic(Selection selection, boolean italicize) {
    CellExtent extent = selection.toRange();
    sheet.setRangeLocked(extent, italicize);
  }
  /**
   * The flag is forwarded unchanged to every query; the holder is default-constructed and returned
   * as the query left it.
   */
  DefaultDatePattern getDateFormat(Selection sel, boolean flag) {
    DefaultDatePatternHolder dds = new DefaultDatePatternHolder();
    if (sel.rowSelected) {
      sheet.readFormattedText(sel.row, sel.rowExtent, dds, flag);
    } else if (sel.colSelected) {
      sheet.canReadDateCell(sel.col, sel.colExtent, dds, flag);
    } else {
      if (sel.colExtent > 1 || sel.rowExtent > 1) {
        sheet.getRangeDateFormat(sel.col, sel.row, sel.col + sel.colExtent - 1, sel.row + sel.rowExtent - 1, dds, flag);
      } else {
        dds.set(sheet.getDatePattern(sel.col, sel.row, flag));
      }
    }
    return dds.get();
  }

  /**
   * Whole rows set column 0 across the selected rows; whole columns set only the first column via
   * setAlignmentValue with a count of 1; a block sets its first column from its top row to
   * getEndRow.
   */
  void setLeftBorder(Selection selection, int i) {
    if (selection.rowSelected) {
      sheet.setBorderColor(0, selection.row, 0, selection.getEndRow(), i);
    } else if (selection.colSelected) {
      sheet.setAlignmentValue(selection.col, 1, i);
    } else {
      sheet.setBorderColor(selection.col, selection.row, selection.col, selection.getEndRow(), i);
    }
  }

  /**
   * Remembers the holder's value on entry, refills it and returns true when it changed: true on
   * entry and false after gives true.
   */
  boolean clearBorderFlag(Selection selection, BoolHolder hasPattern) {
    boolean isEqual = hasPattern.get();
    if (selection.rowSelected) {
      sheet.getWrapFlag(selection.row, selection.rowExtent, hasPattern);
    } else if (selection.colSelected) {
      sheet.getWrapFlagCell(selection.col, selection.colExtent, hasPattern);
    } else {
      if (selection.colExtent > 1 || selection.rowExtent > 1) {
        sheet.fillWrap(selection.col, selection.row, selection.col + selection.colExtent - 1,
            selection.row + selection.rowExtent - 1,
            hasPattern);
      } else {
        hasPattern.set(sheet.isShrinkToFit(selection.col, selection.row));
      }
    }
    return (isEqual != hasPattern.get());
  }
  /**
   * Mirrors getDateFormat with time patterns; the flag reaches every query.
   */
  DefaultTimePattern getTimeFormat(Selection sel, boolean flag) {
    DefaultTimePatternHolder dds = new DefaultTimePatternHolder();
    if (sel.rowSelected) {
      sheet.readFormattedValue(sel.row, sel.rowExtent, dds, flag);
    } else if (sel.colSelected) {
      sheet.canReadTimeCell(sel.col, sel.colExtent, dds, flag);
    } else {
      if (sel.colExtent > 1 || sel.rowExtent > 1) {
        sheet.getRangeTimeFormat(sel.col, sel.row, sel.col + sel.colExtent - 1, sel.row + sel.rowExtent - 1, dds, flag);
      } else {
        dds.set(sheet.getTimePattern(sel.col, sel.row, flag));
      }
    }
    return dds.get();
  }

  /**
   * Starts at _cf_ha_general; a block is read with getRangeVAlign into the horizontal holder and a
   * single cell with getDataType.
   */
  FunctionEnums.HorizAlignKind getUniformHAlign(Selection selection, BoolHolder additional) {
    boolean isEqual = true;
    HorizAlignHolder hDS =
        new HorizAlignHolder(HorizAlignKind._cf_ha_general);

    if (selection.rowSelected) {
      isEqual = sheet.readHorizontalAlign(selection.row, selection.rowExtent, hDS);
    } else if (selection.colSelected) {
      isEqual = sheet.canGetHorizontalAlign(selection.col, selection.colExtent, hDS);
    } else {
      if (selection.colExtent > 1 || selection.rowExtent > 1) {
        isEqual = sheet.getRangeVAlign(selection.col, selection.row, selection.col + selection.colExtent - 1,
            selection.row + selection.rowExtent - 1,
            hDS);
      } else {
        hDS.set(sheet.getDataType(selection.col, selection.row));
      }
    }
    if (additional != null) additional.set(isEqual);
    return hDS.get();
  }

  /**
   * Whole-row selections change nothing; whole columns set only the last column via
   * setFillPatternRange; a block sets its last column from its top row to getEndRow.
   */
  void setWrapFlag(Selection selection, int color) {
    if (!selection.rowSelected) {
      if (selection.colSelected) {
        sheet.setFillPatternRange(selection.getEndCol(), 1, color);
      } else {
        sheet.setBorderWidth(selection.getEndCol(), selection.row, selection.getEndCol(), selection.getEndRow(), color);
      }
    }
  }
  /**
   * Starts at _cf_va_bottom; a block is read with getRangeHAlign and a single cell with
   * getTextOrientation.
   */
  VertAlignKind getUniformVAlign(Selection selection, BoolHolder additional) {
    boolean isEqual = true;
    VertAlignHolder hDS =
        new VertAlignHolder(VertAlignKind._cf_va_bottom);

    if (selection.rowSelected) {
      isEqual = sheet.readVerticalAlign(selection.row, selection.rowExtent, hDS);
    } else if (selection.colSelected) {
      isEqual = sheet.canGetVerticalAlign(selection.col, selection.colExtent, hDS);
    } else {
      if (selection.colExtent > 1 || selection.rowExtent > 1) {
        isEqual = sheet.getRangeHAlign(selection.col, selection.row, selection.col + selection.colExtent - 1,
            selection.row + selection.rowExtent - 1,
            hDS);
      } else {
        hDS.set(sheet.getTextOrientation(selection.col, selection.row));
      }
    }
    if (additional != null) additional.set(isEqual);
    return hDS.get();
  }

  /**
   * Whole rows set only the first row via setCellInt; whole columns set row 0 across the selected
   * columns; a block sets its top row from its first column to getEndCol.
   */
  void setRightBorder(Selection selection, int value) {
    if (selection.rowSelected) {
      sheet.setCellInt(selection.row, 1, value);
    } else if (selection.colSelected) {
      sheet.applyRangeAttribute(selection.col, 0, selection.getEndCol(), 0, value);
    } else {
      sheet.applyRangeAttribute(selection.col, selection.row, selection.getEndCol(), selection.row, value);
    }
  }

  /**
   * The last two arguments are extents minus one, not end corners: a 3 by 2 block at column 2, row
   * 4 passes (2, 4, 2, 1). false only calls updateCellsIfAllowed on the top-left cell.
   */
  void setUnderline(Selection selection, boolean underline) {
    if (underline) {
      sheet.clearRegion(selection.col, selection.row, selection.colExtent - 1, selection.rowExtent - 1);
    } else {
      sheet.updateCellsIfAllowed(selection.col, selection.row);
    }
  }

  /**
   * Whole rows set only the last row; whole columns change nothing; a block sets its bottom row
   * from its first column to getEndCol.
   */
  void setIndent(Selection selection, int value) {
    if (selection.rowSelected) {
      sheet.setIntIfEditable(selection.getEndRow(), 1, value);
    } else if (!selection.colSelected) {
      sheet.setFillColor(selection.col, selection.getEndRow(), selection.getEndCol(), selection.getEndRow(), value);
    }
  }

  /**
   * Passes the flag to setRangeHidden over the selection's extent.
   */
  void setStrikethrough(Selection selection, boolean strikethrough) {
    CellExtent extent = selection.toRange();
    sheet.setRangeHidden(extent, strikethrough);
  }

  /**
   * Every branch uses _cct_leave_formatting: whole rows pass row start and extent, whole columns
   * pass column start and extent, and blocks pass inclusive corners.
   */
  public ValueTypes.ActionResult clearFormatting(Selection selection, boolean perform) {
    ValueTypes.ActionResult result =
        selection.rowSelected ? applyFormatToRow(perform, selection.row, selection.rowExtent,
            CellChangeType._cct_leave_formatting) : (selection.colSelected ? applyFormatToColumn(perform,
                selection.col, selection.colExtent, CellChangeType._cct_leave_formatting) : applyFormatRange(perform,
                    selection.col,
                    selection.row, selection.col + selection.colExtent - 1,
                    selection.row + selection.rowExtent - 1,
                    CellChangeType._cct_leave_formatting));
    return result;
  }
  /**
   * Repeats, per selection shape, the edge calls made by setRightBorder, setIndent, setLeftBorder
   * and setWrapFlag; rows make three calls because setWrapFlag does nothing for them, and columns
   * make three because setIndent does nothing for them.
   */
  void setAllBorders(Selection selection, int value) {
    if (selection.rowSelected) {
      sheet.setCellInt(selection.row, 1, value);
      sheet.setIntIfEditable(selection.getEndRow(), 1, value);
      sheet.setBorderColor(0, selection.row, 0, selection.getEndRow(), value);
    } else if (selection.colSelected) {
      sheet.applyRangeAttribute(selection.col, 0, selection.getEndCol(), 0, value);
      sheet.setAlignmentValue(selection.col, 1, value);
      sheet.setFillPatternRange(selection.getEndCol(), 1, value);
    } else {
      sheet.applyRangeAttribute(selection.col, selection.row, selection.getEndCol(), selection.row, value);
      sheet.setFillColor(selection.col, selection.getEndRow(), selection.getEndCol(), selection.getEndRow(), value);
      sheet.setBorderWidth(selection.getEndCol(), selection.row, selection.getEndCol(), selection.getEndRow(), value);
      sheet.setBorderColor(selection.col, selection.row, selection.col, selection.getEndRow(), value);
    }

  }

  /**
   * Whole rows go to applyRowAction, whole columns to applyColumnAction, and anything else to
   * applyClearRange with inclusive corners, so a single cell clears a 1 by 1 range.
   */
  public ValueTypes.ActionResult clearContents(Selection selection, boolean perform) {
    ValueTypes.ActionResult result = selection.rowSelected ? applyRowAction(perform,
        selection.row, selection.rowExtent)
        : (selection.colSelected ? applyColumnAction(perform, selection.col, selection.colExtent)
            : applyClearRange(perform, selection.col, selection.row,
                selection.col + selection.colExtent - 1, selection.row + selection.rowExtent - 1));
    return result;
  }

  /**
   * Each shape makes four sheet calls over the full selection; the block case builds one
   * CellExtent and reuses it for all four.
   */
  void setOuterBorders(Selection selection, int value) {
    if (selection.rowSelected) {
      sheet.setCellInt(selection.row, selection.rowExtent, value);
      sheet.setIntIfEditable(selection.row, selection.rowExtent, value);
      sheet.setFillPattern(selection.row, selection.rowExtent, value);
      sheet.setFillPatternCell(selection.row, selection.rowExtent, value);
    } else if (selection.colSelected) {
      sheet.setCellStyle(selection.col, selection.colExtent, value);
      sheet.applyIntFormat(selection.col, selection.colExtent, value);
      sheet.setAlignmentValue(selection.col, selection.colExtent, value);
      sheet.setFillPatternRange(selection.col, selection.colExtent, value);
    } else {
      CellExtent extent = selection.toRange();
      sheet.applyFontAttr(extent, value);
      sheet.setRangeFont(extent, value);
      sheet.setRangeFormat(extent, value);
      sheet.setRangeColor2(extent, value);
    }
  }

  /**
   * Only whole-row or whole-column selections reach the sheet; blocks and single cells return the
   * allowed result untouched, whether perform is true or false.
   */
  public ValueTypes.ActionResult applyRowColumnAction(Selection selection, boolean perform) {
    ValueTypes.ActionResult clearableValue = ValueTypes.ActionResult._spreadsheet_action_allowed;
    if (selection.rowSelected) {
      clearableValue = applyIndentAction(perform, selection.row, selection.rowExtent);
    } else if (selection.colSelected) {
      clearableValue = applyFillAction(perform, selection.col, selection.colExtent);
    }
    return clearableValue;
  }
  /**
   * Each inner edge covers one fewer line than the selection: a block over columns 2 to 4 gives
   * setBorderWidth columns 2 to 3, and a one-row whole-row selection gives setIntIfEditable a
   * count of 0.
   */
  void setInnerBorders(Selection selection, int value) {
    if (selection.rowSelected) {
      sheet.setFillPatternCell(selection.row, selection.rowExtent, value);
      sheet.setIntIfEditable(selection.row, selection.rowExtent - 1, value);
    } else if (selection.colSelected) {
      sheet.setFillPatternRange(selection.col, selection.colExtent - 1, value);
      sheet.applyIntFormat(selection.col, selection.colExtent, value);
    } else {
      sheet.setBorderWidth(selection.col, selection.row, selection.getEndCol() - 1, selection.getEndRow(), value);
      sheet.setFillColor(selection.col, selection.row, selection.getEndCol(), selection.getEndRow() - 1, value);
    }
  }

}
