/*
 * Works the same way as ChildIterator but for paragraph content. Each cell's content comes first,
 * then the record's view once, then null.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/**
 * Resolves paragraph formats from the collected cells first, then once from the source record's
 * view.
 */
class SpanIterator extends FontResolver {
    public CellRecord3 source;
    public boolean exhausted;
    public NodeList cells;
    public int index;

    public SpanIterator(SpanProvider prt, boolean create, CellRecord3 src) {
        super(prt, create);
        source = src;
        exhausted = false;
        cells = ArchiveCodec.getDefaultState();
        index = 0;
        // A null record is allowed here. Then no cells are collected and no view is offered.
        if (src != null) {
            Schedule sp = src.getSheet();
            if (sp != null)
                sp.collectCells(src.getRow(), src.getOffset(), cells);
        }
    }

    @Override
    public Paragraph3 resolveFont() {
        Paragraph3 rv = null;
        // index moves past each cell as it is checked, so a cell's content is returned at most
        // once.
        while (index < ArchiveCodec.countItems2((ArrayValue)cells)) {
            ElementCursor2 tmp = (ElementCursor2)ArchiveCodec.getCell(cells, index);
            index++;
            rv = tmp.getContent();
            if (rv != null) {
                break;
            }
        }
        // exhausted limits the view fallback to a single call.
        if ((rv == null) && (!exhausted)) {
            exhausted = true;
            if (source != null)
                rv = source.getView();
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
