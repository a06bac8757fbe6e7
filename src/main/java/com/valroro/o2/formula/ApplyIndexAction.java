/*
 * Cell action whose redo puts the target cell into the stored index by calling setState(true,
 * false, index, 0.0) and reports success; dispose has nothing to release.
 */
package com.valroro.o2.formula;

class ApplyIndexAction extends CellRecordAction
{
    public int index;

    @Override
    public void dispose()
    {
    } 

    @Override
    public boolean redo(
        UndoCookie doc)
    {
        targetCell.setState(
            true,
            false,
            index,
            0.0);

        return true;
    }

    public ApplyIndexAction(
        DocumentEditor2 layout,
        CellRecord3 cell,
        int idx)
    {
        super(
            layout,
            cell);
        index = idx;
    }
}
