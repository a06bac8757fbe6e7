/*
 * Hands out border groups for one cell in a fixed order. First comes the contents of the cell
 * record's format set, then the element group of each collected cell's next writer, then element
 * groups of nodes walked from the schedule's root.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class RegionIterator extends NodeIterator {
    public boolean started;
    public ElementBundle span;
    public NodeList cells;
    public int index;

    public RegionIterator(Schedule clRw, int row, int offset) {
        super(clRw.getRoot());
        started = false;
        // The record at (row, offset) must exist, since it is dereferenced here.
        span = clRw.getCellRecord(row, offset).getFormatSet();
        cells = ArchiveCodec.getDefaultState();
        clRw.collectCells(row, offset, cells);
        index = 0;
    }

    public ElementGroup nextRegion() {
        ElementGroup rv = null;
        // Offered only on the first call. A null format set or null contents lets the same call
        // fall through to the cells.
        if (!started) {
            started = true;
            if (span != null)
                rv = span.getContents();
        }
        // Cells without a next writer, or whose writer has no group, only advance index.
        while ((rv == null) && (index < ArchiveCodec.countItems2((ArrayValue)cells))) {
            ElementCursor2 tmp = (ElementCursor2)ArchiveCodec.getCell(cells, index);
            index++;
            TableWriter nxt = tmp.getNext();
            if (nxt != null)
                rv = nxt.getElementGroup();
        }
        // Stops for good when nextNode returns null, so later calls return null.
        while (rv == null) {
            TableWriter clImp = super.nextNode();
            if (clImp == null)
                break;
            rv = clImp.getElementGroup();
        }
        return rv;
    }

    @Override
    public void dispose() {
        // Releases the list's children, then destroys and drops the list.
        ArchiveCodec.releaseChildren(cells);
        if (cells != null) {
            cells.destroy();
            cells = null;
        }
    }
}
