/*
 * Hands out element bundles for one cell in a fixed order. First comes the cell record's own
 * format set, then each collected cell's element, then the shading props of style entries met
 * while walking the schedule's nodes.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class ElementIterator extends NodeIterator {
    public boolean started;
    public ElementBundle span;
    public NodeList cells;
    public int index;

    public ElementIterator(Schedule clRw, int row, int offset) {
        super(clRw.getRoot());
        started = false;
        // The record at (row, offset) is dereferenced here, so it must exist when the iterator is
        // built.
        span = clRw.getCellRecord(row, offset).getFormatSet();
        cells = ArchiveCodec.getDefaultState();
        clRw.collectCells(row, offset, cells);
        index = 0;
    }

    public ElementBundle nextElement() {
        ElementBundle rv = null;
        // The format set is offered only on the first call. If it is null, the same call goes
        // straight on to the cells.
        if (!started) {
            started = true;
            rv = span;
        }
        // Cells with no element simply advance index until one yields a value or the list ends.
        while ((rv == null) && (index < ArchiveCodec.countItems2((ArrayValue)cells))) {
            ElementCursor2 tmp = (ElementCursor2)ArchiveCodec.getCell(cells, index);
            index++;
            rv = tmp.getElement();
        }
        // Nodes without a style entry, or whose shading props are null, are passed over. A null
        // from nextNode ends the walk.
        while (rv == null) {
            TableWriter clImp = super.nextNode();
            if (clImp == null)
                break;
            StyleEntry2 stylStantic = clImp.getStyleEntry();
            if (stylStantic != null)
                rv = stylStantic.getShadingProps();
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
