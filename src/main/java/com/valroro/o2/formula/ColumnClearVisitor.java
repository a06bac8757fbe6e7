/*
 * Visits each cached cell format and rebinds the ones in the cleared column to the sheet's current
 * style at that cell, which also drops their cached derived values.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellVisitor;
import com.valroro.text.BaseValue;

class ColumnClearVisitor extends CellVisitor
{
    protected SheetModel sheet = null;

    protected int column = 0;

    public ColumnClearVisitor(SheetModel sheetModel, int cleared)
    {
        sheet = sheetModel;
        column = cleared;
    }

    @Override
    public void visitCell(long key, BaseValue value)
    {
        // The low 16 bits hold the column and the higher bits the row, so key 0x30005 gives column
        // 5, row 3.
        int currentColumn = (int) (key & 0xffff);
        int currentRow = (int) (key >> 16);
        if (currentColumn == column)
        {
            ResolvedCellFormat format = (ResolvedCellFormat) value;
            format.setBaseFormat(sheet.getStyleAtCell(currentColumn, currentRow));
        }
    }
}
