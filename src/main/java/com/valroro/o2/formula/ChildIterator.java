/*
 * Hands out CharacterProps targets for one cell record. It first uses the children of the cells
 * collected for that record, then uses the record's editor once. After both sources are used up it
 * returns null.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.NodeList;

/**
 * Resolves CharacterProps targets from the collected cells first, then once from the source record's
 * editor.
 */
class ChildIterator extends LinkTargetResolver {
    public CellRecord3 source;
    public boolean exhausted;
    public NodeList cells;
    public int index;

    public ChildIterator(ChildrenProvider prt, CellRecord3 src, boolean create, boolean move) {
        super(prt, create, move);
        source = src;
        exhausted = false;
        cells = ArchiveCodec.getDefaultState();
        index = 0;
        // Cells are collected only when the record has a table row and a sheet. Otherwise only the
        // editor fallback remains.
        TableRow2 trw = src.getTableRow();
        if (trw != null) {
            Schedule sp = src.getSheet();
            if (sp != null)
                sp.collectCells(src.getRow(), src.getOffset(), cells);
        }
    }

    @Override
    public CharacterProps resolveTarget(BoolHolder done) {
        if (done != null)
            if (done != null)
                done.set(false);
        // Example: with two cells where only the second has a child, the first call returns that
        // child, the second returns the editor, and the third returns null.
        CharacterProps rv = null;
        while (index < ArchiveCodec.countItems2((ArrayValue)cells)) {
            ElementCursor2 tmp = (ElementCursor2)ArchiveCodec.getCell(cells, index);
            index++;
            rv = tmp.getChild();
            if (rv != null)
                break;
        }
        // exhausted makes the editor fallback fire at most once, even when source is null.
        if ((rv == null) && (!exhausted)) {
            exhausted = true;
            if (source != null)
                rv = source.getEditor();
        }
        return rv;
    }

    @Override
    public void release() {
        // Releases the list's children, then destroys and drops the list so a later release skips
        // the destroy.
        ArchiveCodec.releaseChildren(cells);
        if (cells != null) {
            cells.destroy();
            cells = null;
        }
    }
}
