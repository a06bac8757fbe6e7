/*
 * Undoable change of a cell's borders value. The constructor keeps a copy of the new value, and
 * captureState copies the cell's current value. undo and redo then apply the old or the new copy
 * through setFormat.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.text.MutableString;

class SetBackgroundShadingAction extends CellReplaceCommand
{
    public CellBorders newShading;
    public CellBorders oldShading;

    @Override
    public void dispose()
    {
        if(newShading != null)
        {
            newShading.release();
            newShading = null;
        }

        if(oldShading != null)
        {
            oldShading.release();
            oldShading = null;
        }
    }

    @Override
    public void captureState()
    {
        // Must run before undo; until it does, oldShading is null, and undo would pass null to
        // setFormat.
        oldShading = (CellBorders)(
            targetCell.getCellBorders() == null ?
            null :
            targetCell.getCellBorders().copy());
    }

    @Override
    public boolean undo(
        UndoCookie doc) 
    {
        targetCell.setFormat(
            oldShading,
            true);

        return true;
    }

    @Override
    public boolean redo(
        UndoCookie doc) 
    {
        targetCell.setFormat(
            newShading,
            true);

        return true;
    }

    public SetBackgroundShadingAction(
        DocumentEditor2 layout,
        CellRecord3 cell,
        CellBorders borders)
    {
        super (
            layout,
            cell,
            ByteArrays.wrap(
                new MutableString("Set Background Shading"),
                null));

        // A null argument stays null rather than being copied; both fields hold their own copies,
        // which dispose releases.
        newShading = (CellBorders)(
            borders == null ? null : borders.copy());
        oldShading = null; 
    }
}
