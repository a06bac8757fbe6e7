/*
 * Undoable change of a layer's border width: captureState stores the current width from layerRef,
 * redo writes newWidth, and undo writes the stored width through getBorders().setWidth.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.text.MutableString;

class SetBorderWidthAction extends LayerReferenceAction
{
    public double newWidth;
    public double oldWidth;

    @Override
    public void dispose()
    {
    }

    @Override
    public void captureState()
    {
        oldWidth =
            layerRef.getBorderWidth();
    } 

    @Override
    public boolean undo(
        UndoCookie doc) 
    {
        layerRef.getBorders().setWidth(
            oldWidth);

        return true;
    }

    @Override
    public boolean redo(
        UndoCookie doc) 
    {
        // The width is passed as given, with no range check.
        layerRef.getBorders().setWidth(
            newWidth);

        return true;
    }

    public SetBorderWidthAction(
        DocumentEditor2 layout,
        DrawingProps props,
        double width)
    {
        super (
            layout,
            props,
            ByteArrays.wrap(
                new MutableString("Set Border Width"),
                null));
        newWidth = width;
        // Undo restores a width of 0 if captureState has not run.
        oldWidth = 0;
    }
}
