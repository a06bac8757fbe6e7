/*
 * Supplies grid cells for a SlideMaster2 by treating the records of all its layouts as one flat
 * sequence. getCellCount sums the record counts of the layouts once and caches the total. getCells
 * then builds one Cell per position through RowUtils.findRow and RowUtils.readRowValue, and keeps
 * that list for every later call.
 */
package com.valroro.presentation.grid;

import android.content.Context;

import com.valroro.o2.formula.LayoutAwareRecord;
import com.valroro.o2.formula.SlideContainer;
import com.valroro.o2.formula.SlideMaster2;
import com.valroro.text.MutableString;

import java.util.ArrayList;
import java.util.List;

public final class CellList extends CellSource {

    private final SlideMaster2 source;
    /**
     * A value of -1 marks the count as not yet computed; once it is set, layouts or records added
     * later are not counted.
     */
    private int cachedCount = -1;
    private List<Cell> cells;

    public CellList(SlideMaster2 source) {
        this.source = source;
    }

    private Cell createCell(SlideMaster2 source, int index) {
        LayoutAwareRecord row = RowUtils.findRow(source, index);
        Cell cell = null;

        // When no record is found the list gets a null entry at that position, and a null record
        // text becomes an empty string.
        if (row != null) {
            MutableString text = row.getText();
            cell = new Cell(index, RowUtils.readRowValue(row, source), text != null ? text.toString() : "");
        }

        return cell;
    }

    public int getCellCount() {
        if (cachedCount < 0) {
            cachedCount = 0;
            for (int i = 0; i < source.countLayouts(); i++) {
                SlideContainer container = source.getLayout(i);
                cachedCount += container.getRecordCount();
            }
        }

        return cachedCount;
    }

    @Override
    public List<Cell> getCells(Context context, SlideMaster2 source) {
        // The list is built only on the first call; later calls return the same list, whatever
        // context or source they pass.
        if (cells == null) {
            cells = new ArrayList<Cell>();
            for (int i = 0; i < getCellCount(); i++) {
                cells.add(createCell(source, i));
            }
        }

        return cells;
    }

    @Override
    public SlideMaster2 getSource() {
        return source;
    }
}
