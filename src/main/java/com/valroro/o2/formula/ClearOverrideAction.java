package com.valroro.o2.formula;

/**
 * Undoable removal of a table cell's own width (see CellRecord3.clearOverride): redo resets the
 * width state, undo puts back the one the cell had (kept and restored as ApplyWidthAction does).
 */
class ClearOverrideAction extends ApplyWidthAction
{
    @Override
    public boolean redo(
        UndoCookie doc)
    {
        targetCell.resetState();

        return true;
    }

    public ClearOverrideAction(
        DocumentEditor2 layout,
        CellRecord3 cell)
    {
        super(
            layout,
            cell,
            0);
    }
}
