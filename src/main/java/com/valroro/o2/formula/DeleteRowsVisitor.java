/*
 * Copies cached cell formats into a new map while removing a block of rows. Rows above the block
 * keep their key, rows below it move up by count, and rows inside it are not copied.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellMap;
import com.valroro.text.BaseValue;

class DeleteRowsVisitor extends ShiftVisitor
{
    protected int start = 0;

    protected int count = 0;

    public DeleteRowsVisitor(CellMap targetMap, int startIndex, int numDeleted)
    {
        super(targetMap);
        start = startIndex;
        count = numDeleted;
    }

    @Override
    public void visitCell(long key, BaseValue value)
    {
        ResolvedCellFormat format = (ResolvedCellFormat) value;
        int currentColumn = (int) (key & 0xffff);
        int currentRow = (int) (key >> 16);
        // With start 10 and count 2, row 9 stays, rows 10 and 11 are dropped and row 15 becomes
        // row 13.
        if (currentRow < start)
        {
            putAt(currentColumn, currentRow, format);
        }
        else if (currentRow >= start + count)
        {
            putAt(currentColumn, currentRow - count, format);
        }
    }
}
