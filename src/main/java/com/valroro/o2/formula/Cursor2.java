package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants;
import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * Base of the cursors a SheetModel reports its edits to (its changeListener, made by the format's
 * handler in getCellRange): SheetEditor writes them into the XLSX sheet part, DelegatingSheetView
 * into the XLS worksheet. It keeps the handler that made it and the model it follows.
 */
public abstract class Cursor2 extends BaseValue {
   public BaseValue owner;
   public SheetModel model;

   public Cursor2(BaseValue owner, SheetModel model) {
      this.owner = owner;
      this.model = model;
   }

   /**
    * Fills the model from the file's sheet: SheetEditor through AnchorPlacer.applySheetProperties,
    * DelegatingSheetView through SheetWriter.writeSheet.
    */
   public abstract void save();
   /** Stores the value a formula cell has now into the file's cell, as the file is saved (SheetModel.storeFormulaValues). */
   public abstract void storeValue(int col, int row, FormulaCell3 cell);
   public abstract void insertColumns(int index, int count);
   public abstract void deleteColumns(int index, int count);
   public abstract void insertRows(int index, int count);
   public abstract void deleteRows(int index, int count);
   /** Sizes are in points; the cursors store them in twentieths of a point. */
   public abstract void setColumnWidths(int index, int count, double size, Constants.TriState custom);
   public abstract void setRowHeights(int index, int count, double size, Constants.TriState custom);
   public abstract void setColumnsHidden(int index, int count, boolean hidden);
   public abstract void setRowsHidden(int index, int count, boolean hidden);
   public abstract void setColumnStyle(int index, int style);
   public abstract void setRowStyle(int index, int style);
   public abstract void setCellStyle(int col, int row, int style);
   public abstract void clearCellStyle(int col, int row);
   public abstract void setUsedRange(int startX, int startY, int endX, int endY);
   public abstract void setViewRange(int v1, int v2, int v3, int v4);
   public abstract void moveArea(int v1, int v2, int v3, int v4, int v5, int v6);
   public abstract void moveCells(int[] indices, int src, int dst, int v3, int v4);
   public abstract void moveRows(int[] indices, int src, int dst, int v3, int v4);
   public abstract void setFormula(int col, int row, NameDefinition data);
   public abstract NameDefinition getFormula(int col, int row);
   public abstract void setCell(int col, int row, FormulaCell3 cell);
   public abstract void setSheetName(MutableString name);
   public abstract void setSelection(SelectionSet selection);
   public abstract void setActiveCell(int col, int row);
   public abstract void setTopLeftCell(int col, int row);
   /** Merges the area from (col, row) over the given extents. */
   public abstract void mergeCells(int col, int row, int colExtent, int rowExtent);
   /** Rebuilds the merges from the model, leaving out the one anchored at (col, row). */
   public abstract void refreshMerges(int col, int row);
   public abstract void clean();
   public abstract NodeList getChildren();
   public abstract SheetPolicy.ActionResult checkEdit(int col, int row);
   public abstract SheetPolicy.ActionResult checkFormat(int col, int row);
   public abstract SheetPolicy.ActionResult checkEditRange(int startX, int startY, int endX, int endY);
   public abstract SheetPolicy.ActionResult checkFormatRange(int startX, int startY, int endX, int endY);

   /** Whether count columns may be inserted at index: the cells from index on, which move right, must be editable. */
   public SheetPolicy.ActionResult checkInsertColumns(int index, int count) {
      return checkEditRange(index, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
   }
   /** Whether count rows may be inserted at index: the cells from index on, which move down, must be editable. */
   public SheetPolicy.ActionResult checkInsertRows(int index, int count) {
      return checkEditRange(0, index, Integer.MAX_VALUE, Integer.MAX_VALUE);
   }
   /** Resolves a colour spec to a colour; only the XLSX cursor, which has the sheet names, resolves. */
   public int colorFromSpec(StyleColor color, boolean v2) {
      return 0;
   }
   /** Told after the cells from (col1, row1) to (col2, row2) changed; cursors mirroring cells override it. */
   public void onRangeChanged(int col1, int row1, int col2, int row2) {
   }
   /** Told that every cell may have changed (SheetModel.notifyRangeChange with a zero range); cursors mirroring cells override it. */
   public void clearAll() {
   }
   /**
    * Drops the file's record of cell (col, row), as setCell does for an empty cell; SheetModel
    * calls it for the anchor of a shared formula once the other cells have their own formulas.
    */
   public void removeAt(int col, int row) {
      setCell(col, row, null);
   }
   /** Told after the single cell (col, row) changed. */
   public void onRangeChanged(int col, int row) {
      onRangeChanged(col, row, col, row);
   }
   /** The colour value of a style colour, resolved as colorFromSpec does. */
   public int resolveColor(StyleColor color, boolean applyTint) {
      return colorFromSpec(color, applyTint);
   }
   /** Palette index of a style colour: the index of an indexed colour (kind 3), else 0xFF (none). */
   public int colorIndex(StyleColor color, boolean background) {
      return color != null && color.getKind() == 3 ? color.getIndexed() : 0xFF;
   }
   /** The cell ranges (RangeRef) that conditional-format rules cover; only the XLSX cursor keeps such rules, so the list is empty here. */
   public NodeList getRanges() {
      return ArchiveCodec.getDefaultState();
   }
   /** Removes a sheet-level rule by index; only the XLSX cursor keeps such rules. */
   public void removeLayout(int index) {
   }
   /**
    * Finds the next conditional-format rule from index start that covers (row, col) and matches the
    * filter, writing its index into rule. Only the XLSX cursor keeps such rules; here none is found.
    */
   public boolean findNextRule(int row, int col, int filter, ValueTypes.ConditionPart part, int start, ByteBuf rule, ByteBuf settingsDirty) {
      return false;
   }
   /** Reads rule index's value, type, settings and order; false when the cursor keeps no rules. */
   public boolean readRule(int index, CellHolder value, ValueTypes.RuleValue type, CellHolder settings, BoolHolder reverseOrder) {
      return false;
   }
}
