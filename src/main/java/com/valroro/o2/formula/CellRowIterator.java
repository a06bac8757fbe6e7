/*
 * Finds cell backgrounds for one row and offset in two stages. First it looks at the collected
 * cells' elements, then it walks the inherited node sequence from the schedule's root. Each call
 * to next resumes where the last one stopped, and it returns null only when both stages are used
 * up.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

class CellRowIterator extends NodeIterator {
    /** This iterator has no record step of its own (see RegionIterator.started), so it starts done. */
    public boolean done;
    public NodeList cells;
    public int index;

    public CellRowIterator(Schedule clRw, int row, int offset) {
        super(clRw.getRoot());
        done = true;
        cells = ArchiveCodec.getDefaultState();
        clRw.collectCells(row, offset, cells);
        index = 0;
    }

    public CellBorders next() {
        CellBorders rv = null;
        // Stage one takes the first collected cell whose element has a background. index is
        // advanced before the check, so a cell that yields a value is not seen again.
        while (index < ArchiveCodec.countItems2((ArrayValue)cells)) {
            ElementCursor2 tmp = (ElementCursor2)ArchiveCodec.getCell(cells, index);
            index++;
            ElementBundle spn = tmp.getElement();
            if (spn != null) {
                rv = spn.getBackground();
                if (rv != null)
                    break;
            }
        }
        // Stage two runs only when stage one found nothing. For each node it prefers
        // getCellBorders, and if that is null it falls back to the background of the style entry's
        // shading props. It stops for good once nextNode returns null.
        while (rv == null) {
            TableWriter clImp = super.nextNode();
            if (clImp == null)
                break;
            rv = clImp.getCellBorders();
            if (rv == null) {
                StyleEntry2 stylStantic = clImp.getStyleEntry();
                if (stylStantic != null) {
                    ElementBundle spec = stylStantic.getShadingProps();
                    if (spec != null)
                        rv = spec.getBackground();
                }
            }
        }
        return rv;
    }

    @Override
    public void dispose() {
        // Releases the list's children, then destroys the list and drops the reference.
        ArchiveCodec.releaseChildren(cells);
        if (cells != null) {
            cells.destroy();
            cells = null;
        }
    }
}
