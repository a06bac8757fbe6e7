/*
 * Copies cached cell formats into a new map for a column insertion. Columns before start keep
 * their key, and each column at or after start moves right by count, leaving the inserted columns
 * empty.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellMap;
import com.valroro.text.BaseValue;

class InsertColumnsVisitor extends ShiftVisitor
{
    protected int start = 0;

    protected int count = 0;

    public InsertColumnsVisitor(CellMap targetMap, int startIndex, int numShifted)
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
        // With start 2 and count 3, column 1 stays and column 2 becomes column 5.
        if (currentColumn < start)
        {
            putAt(currentColumn, currentRow, format);
        }
        else
        {
            putAt(currentColumn + count, currentRow, format);
        }
    }
}
