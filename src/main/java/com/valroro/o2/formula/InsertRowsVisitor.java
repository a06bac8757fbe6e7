/*
 * Copies cached cell formats into a new map for a row insertion. Rows above start keep their key,
 * and each row at or below start moves down by count, leaving the new rows empty.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellMap;
import com.valroro.text.BaseValue;

class InsertRowsVisitor extends ShiftVisitor
{
    protected int start = 0;

    protected int count = 0;

    public InsertRowsVisitor(CellMap targetMap, int startIndex, int numShifted)
    {
        super(targetMap);
        start = startIndex;
        count = numShifted;
    }

    @Override
    public void visitCell(long key, BaseValue value)
    {
        ResolvedCellFormat format = (ResolvedCellFormat) value;
        int currentColumn = (int) (key & 0xffff);
        int currentRow = (int) (key >> 16);
        // With start 4 and count 2, row 3 stays and row 4 becomes row 6.
        if (currentRow < start)
        {
            putAt(currentColumn, currentRow, format);
        }
        else
        {
            putAt(currentColumn, currentRow + count, format);
        }
    }
}
