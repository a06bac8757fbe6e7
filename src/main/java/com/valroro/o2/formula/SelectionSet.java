/*
 * Holds an ordered list of SelectionRange entries. Each select method appends one new range and
 * never merges or replaces existing ones. Row or column spans use 0 and Integer.MAX_VALUE for the
 * unbounded axis, and getRange and size read the list back.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

public class SelectionSet extends BaseValue {
    public NodeList ranges = null;

    public SelectionSet() {
        ranges = ArchiveCodec.getDefaultState();
    }

    /**
     * Releases every range and then the list itself, leaving ranges null; any later call that uses
     * the list will fail.
     */
    @Override
    public void dispose() {
        ArchiveCodec.releaseChildren(ranges);
        if (ranges != null) {
            ranges.release();
            ranges = null;
        }
    }

    public SelectionRange getRange(int index) {
        return (SelectionRange) ArchiveCodec.itemAt(ranges, index);
    }

    /**
     * Covers 0 to Integer.MAX_VALUE on both axes.
     */
    public void selectAll() {
        SelectionRange sr = new SelectionRange(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE,
                ValueTypes.SelectionKind._cst_all);
        ArchiveCodec.appendItem(ranges, sr, false);
    }

    /**
     * col becomes both left and right and row both top and bottom, so the range is a single cell.
     */
    public void selectCell(int col, int row) {
        SelectionRange sr = new SelectionRange(col, row, col, row, ValueTypes.SelectionKind._cst_single_cell);
        ArchiveCodec.appendItem(ranges, sr, false);
    }

    public void selectRange(int l, int t, int r, int b) {
        SelectionRange sr = new SelectionRange(l, t, r, b, ValueTypes.SelectionKind._cst_range);
        ArchiveCodec.appendItem(ranges, sr, false);
    }

    /**
     * Releases the ranges but keeps the list object, so the set can be filled again.
     */
    public BaseValue clear() {
        ArchiveCodec.releaseChildren(ranges);
        return this;
    }

    /**
     * Spans every row, from 0 to Integer.MAX_VALUE, between the two columns.
     */
    public void selectColumns(int startColumn, int endColumn) {
        SelectionRange sr = new SelectionRange(startColumn, 0, endColumn, Integer.MAX_VALUE,
                ValueTypes.SelectionKind._cst_column);
        ArchiveCodec.appendItem(ranges, sr, false);
    }

    /**
     * Spans every column, from 0 to Integer.MAX_VALUE, between the two rows.
     */
    public void selectRows(int startRow, int endRow) {
        SelectionRange sr = new SelectionRange(0, startRow, Integer.MAX_VALUE, endRow,
                ValueTypes.SelectionKind._cst_row);
        ArchiveCodec.appendItem(ranges, sr, false);
    }

    public int size() {
        return ArchiveCodec.countItems(ranges);
    }
}
