/*
 * Applies the formula layer's sheet edits to a WorksheetPart, mostly by forwarding each call to
 * sheetModel with the same arguments. setCell writes a FormulaCell3 into a Cell2 record, either as
 * a typed value or as formula text. It then attaches a FormulaCellEditor holding a copy of that
 * record and passes every conditional formatting rule on the sheet through refreshRange.
 * storeValue writes a computed result into an existing record's <v> child, and refreshMerges
 * rebuilds merged ranges from the model. sheetModel starts null, so it must be set before the
 * forwarding methods run, and dispose releases it.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.CellHolder;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;
import com.valroro.text.NodeList;
import com.valroro.text.BoolHolder;
import com.valroro.text.ByteBuf;
import com.valroro.text.ValueRef;

class SheetEditor extends Cursor2 {
   /**
    * Null after construction and after dispose. Every method except refreshRange reads it without
    * checking for null.
    */
   public WorksheetPart sheetModel = null;

   public SheetEditor(TextRunStyles model, SheetModel sheet) {
      super(model, sheet);
      sheetModel = null;
   }
   @Override
   public int colorFromSpec(StyleColor color, boolean v2) {
      // The colour is resolved against the owner two levels above the WorksheetPart.
      int result = AnchorPlacer.colorFromSpec(color, sheetModel.owner.owner, v2);
      return result;
   }
   @Override
   public void save() {
      // Copies the model's sheet properties into the WorksheetPart through AnchorPlacer.
      AnchorPlacer.applySheetProperties(model, sheetModel);
   }
   @Override
   public void removeLayout(int vPos) {
      sheetModel.removeSheetRule(vPos);
   }
   @Override
   public void insertColumns(int v1, int v2) {
      sheetModel.insertColumns(v1, v2);
   }
   /**
    * Rounded half away from zero before the cast: 15 points gives 300.0 + 0.5, which truncates to
    * 300.
    */
   @Override
   public void setColumnWidths(int index, int flags, double vPos, Constants.TriState v4) {
      // stored in twentieths of a point
      short width = (short)(vPos * 20.0 < 0.0 ? vPos * 20.0 - 0.5 : vPos * 20.0 + 0.5);
      sheetModel.setColumnWidths(index, flags, width, v4);
   }
   @Override
   public void setCellStyle(int range_x, int range_y, int vPos) {
      sheetModel.setCellStyleIndex(range_x, range_y, vPos);
   }
   @Override
   public void setUsedRange(int v1, int v2, int v3, int v4) {
      sheetModel.setUsedRange(v1, v2, v3, v4);
   }
   @Override
   public void moveArea(int v1, int v2, int v3, int v4, int v5, int v6) {
      sheetModel.moveArea(v1, v2, v3, v4, v5, v6);
   }
   @Override
   public void setFormula(int range_x, int range_y, NameDefinition data) {
      sheetModel.setFormulaCell(range_x, range_y, data);
   }
   /**
    * Sets the index of every rule in rule to 2 once for each token in range. One token or many
    * give the same outcome, and a range with no tokens changes nothing.
    */
   public void refreshRange(int xValue, int yValue, FormulaText range, ArrayValue rule) {
      for (int i = 0; i < range.getTokenCount(); i++) {
         int rules = ArchiveCodec.countItems(rule);
         for (int j = 0; j < rules; j++) {
            CondFormatRule entry = (CondFormatRule)ArchiveCodec.itemAt2(rule, j);
            entry.setRuleIndex(2);
         }
      }
   }
   /** The value goes into the cell's <v> beside its <f>, typed as a number (no t), text (str), logical (b) or error (e). */
   @Override
   public void storeValue(int col, int row, FormulaCell3 cell) {
      // Only an existing record is updated; a missing cell writes nothing.
      Cell2 stored = sheetModel.getCell(col, row);
      if (stored == null)
         return;
      ErrorState error = new ErrorState();
      CellEnums.CellType type = cell.getValueType();
      TextBuilder value = ArchiveCodec.newStringBuilder();
      // The number is formatted into value only for numeric results. For other types value stays
      // empty.
      if (type == CellEnums.CellType._ct_number)
         ArchiveCodec.writeDouble(value, cell.getNumber(error), false);
      // The code is chosen by the same tests as the text below: number, logical and error each
      // have their own code, and anything else, text included, gets the last one.
      stored.setType(type == CellEnums.CellType._ct_number ? 0 : type == CellEnums.CellType._ct_logical ? 1 : type == CellEnums.CellType._ct_error_value ? 3 : 6);
      // Logical results are written as "1" or "0". Errors and text are read back from the model by
      // position.
      MutableString text = type == CellEnums.CellType._ct_number ? value : type == CellEnums.CellType._ct_logical ? new MutableString(cell.getBoolean(error) ? "1" : "0") : model.getCellValue2(col, row);
      stored.getElement().getOrAddChild("v", false).setValue(text);
      // value is released separately below, so text is released here only when it is a different
      // object.
      if (text != value && text != null)
         text.release();
      value.release();
      error.release();
   }
   @Override
   public void setCell(int range_x, int range_y, FormulaCell3 cell) {
      WorksheetPart sheet = sheetModel;
      Cell2 cellInfo;
      MutableString label;
      // Cells without content write their value directly. A null cell removes the record at that
      // position.
      if (cell == null || !cell.hasContent()) {
         ErrorState error = new ErrorState();
         // A null cell counts as empty; otherwise the type is the cell's value type.
         CellEnums.CellType cellType = cell != null ? cell.getValueType() : CellEnums.CellType._ct_empty;
         switch (cellType) {
         case _ct_empty:
            cellInfo = sheet.removeCell(range_x, range_y);
            break;
         case _ct_text:
            // Text is taken from the cell itself and stored as an inline string.
            label = cell.getText(error);
            cellInfo = sheet.setInlineString(range_x, range_y, label);
            if (label != null)
               label.release();
            break;
         case _ct_number:
            double dbl = cell.getNumber(error);
            cellInfo = sheet.setNumericCell(range_x, range_y, dbl);
            break;
         case _ct_logical:
            boolean v = cell.getBoolean(error);
            // Logical values are written, and the returned record is kept like the others.
            cellInfo = sheet.setBooleanCell(range_x, range_y, v);
            break;
         case _ct_error_value:
            // Error text is read back from the model by position, not taken from the cell.
            label = model.getCellValue2(range_x, range_y);
            cellInfo = sheet.setErrorCell(range_x, range_y, label);
            if (label != null)
               label.release();
            break;
         default:
            cellInfo = null;
            break;
         }
         error.release();
      }
      else {
         // A cell with content is stored as its formula text in a temporary NameDefinition,
         // released once setFormulaCell has it.
         label = cell.getContentNode().toFormula(false);
         NameDefinition formulaData = new NameDefinition(null);
         formulaData.setLabelText(label);
         cellInfo = sheet.setFormulaCell(range_x, range_y, formulaData);
         formulaData.release();
         if (label != null)
            label.release();
      }
      // Runs only when a record was written. The cell gets an editor over a copy of that record,
      // and the rules in both the main formatting list and the extension list go through
      // refreshRange.
      if (cell != null && cellInfo != null) {
         FormulaCellEditor delegate = new FormulaCellEditor(this, cell, (Cell2)(cellInfo != null ? cellInfo.copy() : null));
         cell.setEditor(delegate);
         delegate.release();
         if (sheet != null) {
            int count = ArchiveCodec.countItems((ArrayValue)sheet.conditionalFormattings);
            for (int index = 0; index < count; index++) {
               ConditionalFormatting cf = (ConditionalFormatting)ArchiveCodec.itemAt2(sheet.conditionalFormattings, index);
               refreshRange(range_x, range_y, cf.getRuleSet(), cf.getAllRules());
            }
            ExtensionList2 ext = sheet.getExtLstElement();
            if (ext != null) {
               int counts = ArchiveCodec.countItems(ext.getExtensions());
               for (int index = 0; index < counts; index++) {
                  Extension extension = (Extension)ArchiveCodec.itemAt2(ext.getExtensions(), index);
                  // Only conditional formatting extensions are walked; other extension kinds are
                  // skipped.
                  if (extension instanceof ConditionalFormattingExtension) {
                     ConditionalFormattingList list = ((ConditionalFormattingExtension)extension).getConditionalFormattings();
                     int groups = ArchiveCodec.countItems(list.getGroups());
                     for (int group = 0; group < groups; group++) {
                        ConditionalFormatting2 formatting = (ConditionalFormatting2)ArchiveCodec.itemAt2(list.getGroups(), group);
                        refreshRange(range_x, range_y, formatting.getRange(), formatting.getRules());
                     }
                  }
               }
            }
         }
      }
   }
   @Override
   public void setColumnsHidden(int v1, int v2, boolean v3) {
      sheetModel.setColumnsHidden(v1, v2, v3);
   }
   @Override
   public void setSheetName(MutableString item) {
      sheetModel.setSheetName(item);
   }
   @Override
   public void setSelection(SelectionSet item) {
      sheetModel.setSelection(item);
   }
   @Override
   public void moveCells(int[] indices, int src, int dst, int v3, int v4) {
      sheetModel.moveCells(indices, src, dst, v3, v4);
   }
   @Override
   public boolean findNextRule(int v1, int v2, int v3, ValueTypes.ConditionPart kind, int v5, ByteBuf first, ByteBuf second) {
      return sheetModel.findNextRule(v1, v2, v3, kind, v5, first, second);
   }
   @Override
   public boolean readRule(int v1, CellHolder first, ValueTypes.RuleValue kind, CellHolder second, BoolHolder out) {
      return sheetModel.readRule(v1, first, kind, second, out);
   }
   @Override
   public void clean() {
      sheetModel.clean();
   }
   @Override
   public void deleteColumns(int count, int index) {
      sheetModel.deleteColumns(count, index);
   }
   @Override
   public void setRowHeights(int index, int flags, double vPos, Constants.TriState v4) {
      // stored in twentieths of a point
      short height = (short)(vPos * 20.0 < 0.0 ? vPos * 20.0 - 0.5 : vPos * 20.0 + 0.5);
      sheetModel.setRowHeights(index, flags, height, v4);
   }
   @Override
   public void setViewRange(int v1, int v2, int v3, int v4) {
      sheetModel.setViewRange(v1, v2, v3, v4);
   }
   @Override
   public void setRowsHidden(int v1, int v2, boolean v3) {
      sheetModel.setRowsHidden(v1, v2, v3);
   }
   @Override
   public void moveRows(int[] indices, int src, int dst, int v3, int v4) {
      sheetModel.moveRows(indices, src, dst, v3, v4);
   }
   @Override
   public void insertRows(int v1, int v2) {
      sheetModel.insertRows(v1, v2);
   }
   /**
    * v3 and v4 are spans: merging at (1, 1) with spans 2 and 0 sets the range from (1, 1) to (3,
    * 1).
    */
   @Override
   public void mergeCells(int v1, int v2, int v3, int v4) {
      sheetModel.setMerged(v1, v2, v1 + v3, v2 + v4, true);
   }
   @Override
   public NodeList getChildren() {
      return sheetModel.getChildren();
   }
   @Override
   public SheetPolicy.ActionResult checkFormatRange(int v1, int v2, int v3, int v4) {
      return sheetModel.checkFormatRange(v1, v2, v3, v4);
   }
   @Override
   public void deleteRows(int v1, int v2) {
      sheetModel.deleteRows(v1, v2);
   }
   @Override
   public SheetPolicy.ActionResult checkEditRange(int v1, int v2, int v3, int v4) {
      SheetPolicy.ActionResult conflicts = sheetModel.checkEditRange(v1, v2, v3, v4);
      return conflicts;
   }
   /**
    * Passes -1 as the style index through the same call setCellStyle uses, which clears the cell's
    * style.
    */
   @Override
   public void clearCellStyle(int range_x, int range_y) {
      sheetModel.setCellStyleIndex(range_x, range_y, -1);
   }
   @Override
   public void setColumnStyle(int v1, int v2) {
      sheetModel.setColumnStyle(v1, v2);
   }
   @Override
   public void setRowStyle(int v1, int v2) {
      sheetModel.setRowStyle(v1, v2);
   }
   @Override
   public void refreshMerges(int cell_xpos, int cell_ypos) {
      // All merged ranges are cleared first, then the model's areas are applied again. An empty
      // list skips commitMergedRanges, so only the clear remains.
      sheetModel.clearMergedRanges();
      NodeList areas = model.getMergedRanges();
      if (!ArchiveCodec.isEmpty((ArrayValue)areas)) {
         int count = ArchiveCodec.countItems((ArrayValue)areas);
         for (int i = 0; i < count; i++) {
            MergedRegion area = (MergedRegion)ArchiveCodec.itemAt2(areas, i);
            int column = area.leftCol;
            int row = area.topRow;
            // every merged area except the one starting at the given cell is re-applied
            if (column != cell_xpos || row != cell_ypos) {
               // An area at column 0, row 2 with colSpan 1 and rowSpan 3 is set from (0, 2) to (1,
               // 5).
               int endColumn = area.colSpan + column;
               int endRow = row + area.rowSpan;
               sheetModel.setMerged(column, row, endColumn, endRow, false);
            }
         }
         // Commit runs once, after every area has been set.
         sheetModel.commitMergedRanges();
      }
   }
   @Override
   public NameDefinition getFormula(int xPos, int yPos) {
      return sheetModel.getFormula(xPos, yPos);
   }
   @Override
   public void setActiveCell(int v1, int v2) {
      sheetModel.setActiveCell(v1, v2);
   }
   @Override
   public void setTopLeftCell(int v1, int v2) {
      sheetModel.setTopLeftCell(v1, v2);
   }
   @Override
   public SheetPolicy.ActionResult checkFormat(int xPos, int yPos) {
      SheetPolicy.ActionResult result = sheetModel.checkFormat(xPos, yPos);
      return result;
   }
   @Override
   public SheetPolicy.ActionResult checkEdit(int xPos, int yPos) {
      return sheetModel.checkEdit(xPos, yPos);
   }
   @Override
   public void dispose() {
      // Releases the part once and nulls the field, so a second dispose does nothing.
      if (sheetModel != null) {
         sheetModel.release();
         sheetModel = null;
      }
   }
}
