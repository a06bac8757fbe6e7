package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The layout side of a word document, told by its tables (Schedule) when columns (days) are
 * resized or removed and rows are removed, and asked for the cell data of new rows and the
 * layout data of a table (see DocumentEditor2.layoutEngine).
 */
public interface LayoutEngine2 {
    void notifyDayResized(Schedule table, int column, int minutes);

    void notifyDayRemoved(Schedule table, int column);

    void notifyRowRemoved(Schedule table, int row);

    /** The cell data for the row at row with count cells; Schedule.attachRow takes it over. */
    BaseValue attachRowCells(Schedule table, int row, int count);

    BaseValue buildLayoutData(Schedule table, BaseValue context, int cellCount, int rowCount);

    void applyLayoutData(Schedule table, BaseValue layoutData, BaseValue previous);
}
