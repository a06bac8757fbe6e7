package com.valroro.o2.formula;

/**
 * Cell editor of a BIFF sheet: links a model cell to the stored cell record that the sheet view
 * wrote for it (Worksheet2.setValueAt and the like). It owns its copy of the record and releases
 * it with itself.
 */
class CellChangeListener extends CellEditor {
   public CellHolder cellData = null;

   public CellChangeListener(DelegatingSheetView view, FormulaCell3 cell, CellHolder fd) {
      super(view, cell);
      this.cellData = fd;
      editLength = getLength();
   }

   @Override
   public CellEditor copyWith(FormulaCell3 cell) {
      // Each editor gets its own copy of the record; a null cell keeps this editor's cell.
      return new CellChangeListener((DelegatingSheetView) editor, cell != null ? cell : this.cell,
            (CellHolder) (cellData != null ? cellData.copy() : null));
   }

   @Override
   public boolean hasValue() {
      return cellData != null && cellData.getFormula() != null;
   }

   @Override
   public NameDefinition getFormula() {
      return cellData != null ? cellData.getFormula() : null;
   }

   @Override
   public void releaseMembers() {
      if (cellData != null) {
         cellData.release();
         cellData = null;
      }
      super.releaseMembers();
   }
}
