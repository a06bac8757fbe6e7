/*
 * Undoable change of a layer's border opacity: captureState stores the current value from
 * layerRef, and redo and undo write newOpacity or the stored value through
 * getBorders().setOpacity.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.text.MutableString;

class SetBorderOpacityAction extends LayerReferenceAction
{
    public double newOpacity;
    public double oldOpacity;

    @Override
    public void dispose()
    {
    } 

    @Override
    public void captureState()
    {
        oldOpacity =
            layerRef.getBorderOpacity();
    }

    @Override
    public boolean undo(
        UndoCookie doc) 
    {
        layerRef.getBorders().setOpacity(
            oldOpacity);

        return true;
    }

    @Override
    public boolean redo(
        UndoCookie doc) 
    {
        // The opacity given to the constructor is applied as is, with no range check.
        layerRef.getBorders().setOpacity(
            newOpacity);

        return true;
    }

    public SetBorderOpacityAction(
        DocumentEditor2 layout,
        DrawingProps props,
        double opacity)
    {
        super (
            layout,
            props,
            ByteArrays.wrap(
                new MutableString("Set Border Opacity"),
                null));
        newOpacity = opacity;
        // Undo writes this 0 unless captureState has replaced it.
        oldOpacity = 0;
    }
}
