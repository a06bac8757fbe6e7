package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * A rectangular region of columns/rows.
 *
 * @see CellStore
 * @see TextRange2
 *
 */
public class CellRange extends BaseValue {
    /** Index of this range within the owning {@link CellStore}. */
    protected int index;

    /** Outline level (grouping depth) for this row range. */
    protected char outlineLevel;

    /** First column index (inclusive). */
    protected char firstCol;

    /** Last column index (inclusive). */
    protected char lastCol;

    /** Owning cell store, or null if not yet attached. */
    protected CellStore owner;

    /** Whether this range is hidden. */
    protected boolean hidden;

    /** First row index (inclusive). */
    protected char firstRow;

    /** Last row index (inclusive). */
    protected char lastRow;

    /**
     * The default range covers only the single cell at column 0, row 0. The owner is null until
     * setOwner is called.
     */
    public CellRange() {
        index = 0;
        outlineLevel = '\0';
        firstCol = '\0';
        firstRow = '\0';
        lastCol = '\0';
        lastRow = '\0';
        hidden = false;
        owner = null;
    }

    /** Width fraction of the range (chart table cells: gap width in inches). */
    protected double widthFraction;

    /** Day fraction of the range (chart table cells: gap width in inches). */
    protected double dayFraction;

    public void setWidthFraction(double value) {
        widthFraction = value;
    }

    public void setDayFraction(double value) {
        dayFraction = value;
    }

    /**
     * Returns the index.
     *
     * @return index
     */
    public int getIndex() {
        return index;
    }

    /**
     * Sets the outline.
     *
     * @param levl
     */
    public void setOutlineLevel(char levl) {
        outlineLevel = levl;
    }

    /**
     * Sets the index.
     *
     * @param ix
     */
    public void setIndex(int ix) {
        index = ix;
    }

    /**
     * Sets the owner.
     *
     * @param sr
     */
    public void setOwner(CellStore sr) {
        owner = sr;
    }

    /**
     * Sets the hidden.
     *
     * @param hide
     */
    public void setHidden(boolean hide) {
        hidden = hide;
    }

    /**
     * Internal routine to determine if this cell range contains the coordinates
     * specified
     *
     * @param first_col
     * @param first_row
     * @param last_col
     * @param last_row
     * @return boolean -- true if we find a match
     */
    public boolean containsRange(char first_col, char first_row, char last_col, char last_row
    ) {
        // All bounds are inclusive. Values are chars, so they compare unsigned from 0 to 65535.
        // For example, columns 2..5 and rows 1..10 contain (3, 4)-(5, 10) but not a range starting
        // at column 1.
        return getFirstCol() <= first_col
                && last_col <= getLastCol()
                && getFirstRow() <= first_row
                && last_row <= getLastRow();
    }

    /**
     * Returns the first col.
     *
     * @return first col
     */
    public char getFirstCol() {
        return firstCol;
    }

    /**
     * Sets the first col.
     *
     * @param col
     */
    public void setFirstCol(char col) {
        // No check keeps first at or below last; the caller must keep that order.
        firstCol = col;
    }

    /**
     * Sets the first row.
     *
     * @param row
     */
    public void setFirstRow(char row) {
        firstRow = row;
    }

    /**
     * Returns the first row.
     *
     * @return first row
     */
    public char getFirstRow() {
        return firstRow;
    }

    /**
     * Sets the last col.
     *
     * @param col
     */
    public void setLastCol(char col) {
        lastCol = col;
    }

    /**
     * Returns the last col.
     *
     * @return last col
     */
    public char getLastCol() {
        return lastCol;
    }

    /**
     * Sets the last row.
     *
     * @param row
     */
    public void setLastRow(char row) {
        lastRow = row;
    }

    /**
     * Returns the last row.
     *
     * @return last row
     */
    public char getLastRow() {
        return lastRow;
    }

    /**
     * Returns true if hidden.
     *
     * @return true if hidden
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Holds nothing that needs releasing.
     *
     */
    @Override
    public void release() {

    }
}
