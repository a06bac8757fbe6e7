/*
 * Describes a block of cells as a top-left corner plus a width and height. The right and bottom
 * edges are derived from these, inclusive. It can also describe a span of whole rows or of
 * columns.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class CellExtent extends BaseValue {
    public boolean sizedByCells = false;

    public boolean wholeRows = false;

    public int left = 0;

    public int top = 0;

    public int width = 0;

    public int height = 0;

    /**
     * With _wr_extents, r and b are taken as width and height. With any other mode they are
     * inclusive end coordinates, so l=2, r=5 gives width 5-2+1 = 4.
     */
    public CellExtent(int l, int t, int r, int b, AnchorEnums.ExtentMode mode) {
        wholeRows = false; sizedByCells = false;
        left = l;
        top = t;
        if (mode == AnchorEnums.ExtentMode._wr_extents) {
            width = r;
            height = b;
        } else {
            width = r - l + 1;
            height = b - t + 1;
        }
    }

    /**
     * _wr_rows keeps left and width at zero and sets wholeRows. Any other kind stores a column
     * span and sets sizedByCells.
     */
    public CellExtent(int start, int count, FunctionEnums.AxisKind mode) {
        if (mode == FunctionEnums.AxisKind._wr_rows) {
            wholeRows = true;
            sizedByCells = false;
            left = 0;
            width = 0;
            top = start;
            height = count;
        } else {
            wholeRows = false;
            sizedByCells = true;
            top = 0;
            height = 0;
            left = start;
            width = count;
        }
    }

    public CellExtent() {
        wholeRows = false;
        sizedByCells = false;
        left = 0;
        top = 0;
        width = 0;
        height = 0;
    }

    /**
     * Inclusive edge: left 3 with width 4 gives right 6. A width of 0 gives left-1.
     */
    public int getRight() {
        return left + width - 1;
    }

    public int getBottom() {
        return top + height - 1;
    }

    @Override
    public void dispose() {
    }
}
