/*
 * Base for the insert and delete visitors, which write each visited format into a separate target
 * map under a rebuilt key.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.CellMap;
import com.valroro.datetime.CellVisitor;

class ShiftVisitor extends CellVisitor
{
    protected CellMap target = null;

    public ShiftVisitor(CellMap targetMap)
    {
        target = targetMap;
    }

    /**
     * Puts the row in bits 16 and up and the column in the low 16 bits, the same layout the
     * visitors decode.
     */
    public void putAt(int column, int row, ResolvedCellFormat format)
    {
        target.putCell((row << 16) | column, format);
    }
}
