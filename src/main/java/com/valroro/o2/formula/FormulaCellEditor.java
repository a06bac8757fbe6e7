/*
 * Rebuilds a formula cell's content from the Cell2 record it keeps in cellData. commit prefers the
 * record's stored formula and hands it to fillFormula; without a formula it reads the stored value
 * and either parses it or sets it with its stored type. copyWith makes a new editor over a copy of
 * the same record, and dispose releases the record. The editor length is taken from the record
 * when the editor is built.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

class FormulaCellEditor extends CellEditor {
   /**
    * Record this editor owns. After dispose it is null, so hasValue and getLength give false and
    * 0, while commit, getFormula and fillFormula need it set.
    */
   public Cell2 cellData = null;
   public FormulaCellEditor(SheetEditor sheetEditor, FormulaCell3 cell, Cell2 fd) {
      super(sheetEditor, cell);
      this.cellData = fd;
      // Taken from the record's used count, or 0 when no record was given.
      editLength = getLength();
   }
   @Override
   public CellEditor copyWith(FormulaCell3 cell) {
      // A null cell makes the new editor work on this editor's cell. In either case the new editor
      // holds its own copy of the record, or null.
      CellEditor ce = null;
      if (cell != null)
         ce = new FormulaCellEditor((SheetEditor)editor, cell, (Cell2)(cellData != null ? cellData.copy() : null));
      else
         ce = new FormulaCellEditor((SheetEditor)editor, this.cell, (Cell2)(cellData != null ? cellData.copy() : null));
      return ce;
   }
   @Override
   public boolean hasValue() {
      return cellData != null && cellData.getFormula() != null;
   }
   @Override
   public NameDefinition getFormula() {
      return cellData.getFormula();
   }
   @Override
   public int getLength() {
      return cellData != null ? cellData.getUsedCount() : 0;
   }
   @Override
   public void commit() {
      WorksheetPart sheetPart = ((SheetEditor)editor).sheetModel;
      SheetModel base = editor.model;
      // A stored formula takes priority over any stored value.
      if (cellData.getFormula() != null) {
         fillFormula();
         return;
      }
      ValueTypes.CellTypeHolder valueType = new ValueTypes.CellTypeHolder(CellEnums.CellType._ct_invalid);
      // readCellValue fills valueType. A null value leaves the cell unchanged.
      MutableString value = AnchorPlacer.readCellValue(sheetPart, base, cellData, valueType);
      if (value == null)
         return;
      CellFormat7 source = cell.getCellSource();
      FormatSpec format = source != null ? source.getNumberFormat() : null;
      // _ct_invalid means the type is unknown, so the text is parsed as new input. Any other type
      // sets the value with that type directly.
      if (valueType.get() == CellEnums.CellType._ct_invalid) {
         // The parsed cell's content is copied into the existing cell, so the cell object itself
         // is kept.
         FormulaCell3 newCell = CellFactory.createCell(base, value, format, false);
         cell.copyContentFrom(newCell);
         if (newCell != null)
            newCell.release();
      }
      else {
         // Without a number format, the value is stored as general data.
         CellEnums.DataType dataType = format != null ? format.getDataType() : CellEnums.DataType._dt_general;
         ErrorState error = new ErrorState();
         if (valueType.get() != CellEnums.CellType._ct_number) {
            cell.setValue(value, error, valueType.get(), dataType);
         }
         else {
            double number = ArchiveCodec.toDouble(value);
            cell.setNumber(number, valueType.get(), dataType);
         }
         error.release();
      }
      value.release();
   }
   /** Puts the stored formula back into the cell; a shared formula is copied from its master cell. */
   @Override
   public void fillFormula() {
      SheetModel sheet = editor.model;
      WorksheetPart sheetPart = ((SheetEditor)editor).sheetModel;
      NameDefinition formula = cellData.getFormula();
      MutableString formulaString = formula.getLabelText();
      // A hidden array formula takes its text from the next definition in its chain.
      if (formula.getFormulaType() == CellEnums.FormulaType._formula_type_array && !formula.isVisible())
         formulaString = formula.getNext().getLabelText();
      // A shared formula with no text of its own is rebuilt from the master cell at (getRowIndex,
      // getOrder). The method returns here whether or not a master is found.
      if (formula.getFormulaType() == CellEnums.FormulaType._formula_type_shared && ArchiveCodec.isEmptyString(formulaString)) {
         NameDefinition master = sheetPart.getFormula(formula.getRowIndex(), formula.getOrder());
         if (master != null) {
            // Offsets are this cell's position minus the master's. For example, a cell at (5, 9)
            // under a master at (3, 7) shifts the copied references by 2 and 2.
            int offsetX = cellData.getColumn() - formula.getRowIndex();
            int offsetY = cellData.getRowCount() - formula.getOrder();
            FormulaCell3 masterCell = editor.model.getCell2(formula.getRowIndex(), formula.getOrder());
            if (masterCell.hasContent()) {
               FormulaCell3 copy = new FormulaCell3(sheet, masterCell, true);
               Expression node = copy.getContentNode();
               CellBounds shift = new CellBounds();
               // The copy-cells visitor moves the references in the copy only, so the master cell
               // is left as it was.
               shift.setStatus(FunctionEnums.StructureType._st_copy_cells);
               shift.setOffsetX(offsetX);
               shift.setOffsetY(offsetY);
               shift.setStartLine(sheet);
               node.visit(shift);
               cell.copyContentFrom(copy);
               shift.release();
               copy.release();
            }
         }
         return;
      }
      if (ArchiveCodec.isEmptyString(formulaString))
         return;
      // The builder starts from the formula text, or empty when makeKeyOrNull returns null. '=' is
      // then added before CellFactory parses it.
      TextBuilder builder = ArchiveCodec.makeKeyOrNull(formulaString, true);
      if (builder == null)
        builder = new TextBuilder();
      ArchiveCodec.appendChar2(builder, '=');
      CellFormat7 source = cell.getCellSource();
      FormatSpec format = source != null ? source.getNumberFormat() : null;
      FormulaCell3 formulaCell = CellFactory.createCell(sheet, builder, format, false);
      // Array formulas are marked by setting boolState to _true on the parsed cell before its
      // content is copied.
      if (formula.getFormulaType() == CellEnums.FormulaType._formula_type_array) {
         formulaCell.boolState = Constants.TriState._true;
      }
      cell.copyContentFrom(formulaCell);
      if (formulaCell != null)
         formulaCell.release();
      builder.release();
   }
   @Override
   public void dispose() {
      if (cellData != null) {
         cellData.release();
         cellData = null;
      }
   }
}
