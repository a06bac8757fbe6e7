package com.valroro.o2.formula;

/**
 * Undoable change of a table cell's width to a fraction of the table (see CellRecord3.setWidthFraction):
 * redo sets the fraction (locked, no minutes), undo puts back the cell's earlier width state.
 */
class ApplyWidthAction extends CellRecordAction
{
    public double fraction;
    public boolean oldOverride;
    public boolean oldLocked;
    public int oldMinutes;
    public double oldFraction;

    @Override
    public void dispose()
    {
        super.dispose();
    }

    @Override
    public boolean undo(
        UndoCookie doc)
    {
        targetCell.setState(
            oldOverride,
            oldLocked,
            oldMinutes,
            oldFraction);

        return true;
    }

    @Override
    public boolean redo(
        UndoCookie doc)
    {
        targetCell.setState(
            true,
            true,
            0,
            fraction);

        return true;
    }

    public ApplyWidthAction(
        DocumentEditor2 layout,
        CellRecord3 cell,
        double fraction)
    {
        super(
            layout,
            cell);
        this.fraction = fraction;
        // The action is made before the cell changes, so the cell still holds the state undo restores.
        oldOverride = cell.hasOverride;
        oldLocked = cell.locked;
        oldMinutes = cell.dayMinutes;
        oldFraction = cell.dayFraction;
    }
}
