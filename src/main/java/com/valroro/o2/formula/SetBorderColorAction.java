/*
 * Undoable change of a layer's border color: captureState reads the current color from layerRef,
 * redo writes newColor, and undo writes the captured color through getBorders().setColor.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.text.MutableString;

class SetBorderColorAction extends LayerReferenceAction
{
    public int newColor;
    public int oldColor;

    @Override
    public void dispose()
    {
    }

    @Override
    public void captureState()
    {
        oldColor =
            layerRef.getBorderColor();
    }

    @Override
    public boolean undo(
        UndoCookie doc) 
    {
        // Reports true without checking the outcome of setColor.
        layerRef.getBorders().setColor(
            oldColor);

        return true;
    }

    @Override
    public boolean redo(
        UndoCookie doc) 
    {
        layerRef.getBorders().setColor(
            newColor);

        return true;
    }

    public SetBorderColorAction(
        DocumentEditor2 layout,
        DrawingProps props,
        int color)
    {
        super (
            layout,
            props,
            ByteArrays.wrap(
                new MutableString("Set Border Color"),
                null));
        newColor = color;
        // This initial value is what undo writes if captureState has not run first.
        oldColor = 0xFFFFFF00;
    }
}
