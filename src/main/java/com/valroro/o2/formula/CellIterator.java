/*
 * Walks the cells that Schedule.collectCells gathers for one row and offset and hands out, one per
 * call, the border node of each cell whose element has a border. After each non-null result,
 * isColumnSpan and isRowSpan tell whether that cell's type is a column kind or a row kind. Callers
 * loop on nextSpanNode until null, then call dispose.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.NodeList;

class CellIterator extends BaseValue {
    public NodeList cells;
    /**
     * Next entry to inspect in cells. It only moves forward, so each cell is looked at once across
     * all calls.
     */
    public int index;
    public boolean isColumnSpan;
    public boolean isRowSpan;

    public CellIterator(Schedule sp, int row, int offset) {
        super();
        cells = ArchiveCodec.getDefaultState();
        sp.collectCells(row, offset, cells);
        index = 0;
        isColumnSpan = false;
        isRowSpan = false;
    }

    public FourSlotNode nextSpanNode() {
        FourSlotNode rv = null;
        // A cell with no element, or whose element has no border, is skipped. rv is null whenever
        // the loop continues, so running off the end returns null.
        while (index < ArchiveCodec.countItems2((ArrayValue)cells)) {
            ElementCursor2 tmp = (ElementCursor2)ArchiveCodec.getCell(cells, index);
            index++;
            ElementBundle spn = tmp.getElement();
            if (spn == null) continue;
            rv = spn.getBorder();
            if (rv == null) {
                continue;
            }
            // The flags are reset only when a border is found, so after a null result they still
            // describe the previous node.
            isColumnSpan = false;
            isRowSpan = false;
            // A type other than the eight listed leaves both flags false.
            switch (tmp.getType()) {
                case _dtcf_first_row:
                case _dtcf_last_row:
                case _dtcf_even_h_band:
                case _dtcf_odd_h_band: {
                    isRowSpan = true;
                    break;
                }
                case _dtcf_first_col:
                case _dtcf_last_col:
                case _dtcf_even_v_band:
                case _dtcf_odd_v_band: {
                    isColumnSpan = true;
                    break;
                }
            }
            break;
        }
        return rv;
    }

    public boolean isColumnSpan() {
        return isColumnSpan;
    }

    public boolean isRowSpan() {
        return isRowSpan;
    }

    @Override
    public void dispose() {
        ArchiveCodec.releaseChildren(cells);
        if (cells != null) {
            cells.destroy();
            cells = null;
        }
    }
}
