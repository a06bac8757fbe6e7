package com.valroro.o2.formula;

/**
 * Told of every change to a table's rows, cells and borders so that a second copy of the document
 * (the loaded file's own model) can follow the edit. The editor holds it in several roles
 * (layout, pageLayout, rowListener, observer, formatSink, layoutState); where none is set, edits go
 * to the content holder's document instead.
 */
public interface TableMirror {
    /** A cell of the sheet's table, at its row and column, is placed in the copy. */
    void placeCell(int sheetIndex, int columnStart, int row, int column);

    void applyCellBorders(int index, int span, boolean active);

    void applyRowBorders(int index, int span, boolean active);

    void applyColumnBorders(int index, int depth, int count, boolean active);

    void notifyRowProperties(TableRow2 row, boolean repeatHeader, double preferredWidth, boolean keepTogether);

    void onCellProperties(CellRecord3 cell, boolean override, boolean locked, int dayMinutes, double fraction);

    void notifyCellRemoval(TableRow2 row, int columnIndex);

    void notifySpan(CellRecord3 cell, int span);

    void notifySpanIndex(CellRecord3 cell, int index);

    void notifyState(CellRecord3 cell, boolean explicit, boolean locked, int dayMinutes, double fraction);

    /** The cell's borders, at the sheet's first row and column plus the table-relative indices. */
    void applyCellFormat(int rowBase, int columnBase, int row, int column, CellBorders style);
}
