package com.valroro.utils;

import com.valroro.o2.formula.CellBorders;
import com.valroro.o2.formula.CellRecord3;

public class TableCellUtils {
    /**
     * Gives the cell the shading of a table style part. The cell keeps a copy, so one shading can
     * be applied to many cells; null clears the cell's shading.
     */
    public static void applyShading(CellRecord3 cell, CellBorders shading) {
        if (cell != null) {
            cell.setFormat(shading, true);
        }
    }
}
