package com.valroro.wordprocessor;

/**
 * The cells selected in a table grid ({@link GridView2}): the first row and column, how many rows and
 * columns, and whether whole rows or whole columns are selected. All zero means no selection.
 */
class Selection {
    int row;
    int column;
    int rowCount;
    int columnCount;
    boolean wholeRow;
    boolean wholeColumn;
}
