/*
 * Undoable change of a layer's border line style: captureState records the current style, redo
 * applies newStyle, and undo reapplies the recorded one through getBorders().setStyle.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.datetime.Constants.LineStyle;
import com.valroro.text.MutableString;

class SetBorderStyleAction extends LayerReferenceAction
{
    public LineStyle newStyle;
    public LineStyle oldStyle;

    @Override
    public void dispose()
    {
    }

    @Override
    public void captureState()
    {
        oldStyle =
            layerRef.getBorderStyle();
    }

    @Override
    public boolean undo(
        UndoCookie doc) 
    {
        layerRef.getBorders().setStyle(
            oldStyle);

        return true;
    }

    @Override
    public boolean redo(
        UndoCookie doc) 
    {
        layerRef.getBorders().setStyle(
            newStyle);
        return true;
    }

    public SetBorderStyleAction(
        DocumentEditor2 layout,
        DrawingProps props,
        LineStyle style)
    {
        super (
            layout,
            props,
            ByteArrays.wrap(
                new MutableString("Set Border Style"),
                null));
        // The style is stored as given, including null, and passed unchanged to setStyle on redo.
        newStyle = style;
        // Undo falls back to _ls_solid if captureState never ran.
        oldStyle = LineStyle._ls_solid;
    }
}
