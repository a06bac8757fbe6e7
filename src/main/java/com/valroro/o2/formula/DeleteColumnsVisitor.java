/*
 * Copies cached cell formats into a new map while removing a block of columns. Cells left of the
 * block keep their key, cells right of it move left by the block width, and cells inside it are
 * not copied.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellMap;
import com.valroro.text.BaseValue;

class DeleteColumnsVisitor extends ShiftVisitor
{
    protected int start = 0;

    protected int count = 0;

    public DeleteColumnsVisitor(CellMap targetMap, int startIndex, int numDeleted)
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
        // With start 2 and count 3, column 1 stays, columns 2 to 4 are dropped and column 7
        // becomes column 4.
        if (currentColumn < start)
        {
            putAt(currentColumn, currentRow, format);
        }
        else if (currentColumn >= start + count)
        {
            putAt(currentColumn - count, currentRow, format);
        }
    }
}
