package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * What a loaded cell keeps of the stored record it was read from, so that its value or formula is
 * put into the cell only when the cell is first used (FormulaCell3.refreshIteration). The sheet
 * cursor that made it is kept in editor; the subclasses hold the record and do the work.
 */
class CellEditor extends BaseValue {
   public Cursor2 editor = null;
   public FormulaCell3 cell = null;
   /** The record's used count when it was last applied to the cell. */
   public int editLength = 0;

   public CellEditor(Cursor2 editor, FormulaCell3 cell) {
      this.editor = (editor != null) ? (Cursor2) editor.retain() : null;
      // Not retained: the cell owns its editor.
      this.cell = cell;
   }

   /** An editor like this one for cell (null keeps this editor's cell); none at this level. */
   public CellEditor copyWith(FormulaCell3 cell) {
      return null;
   }

   /** True when the record holds something to put into the cell. */
   public boolean hasValue() {
      return false;
   }

   /** The stored formula of the record, or null. */
   public NameDefinition getFormula() {
      return null;
   }

   /** The record's used count. */
   public int getLength() {
      return 0;
   }

   /** Puts the record's value or formula into the cell. */
   public void commit() {
   }

   /** Puts the record's formula into the cell. */
   public void fillFormula() {
   }

   @Override
   public void releaseMembers() {
      if (editor != null) {
         editor.release();
         editor = null;
      }
      cell = null;
   }
}
