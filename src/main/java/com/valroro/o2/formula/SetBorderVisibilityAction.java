/*
 * Undoable show or hide of a layer's border with no captured state: redo sets the requested
 * visibility and undo sets its opposite.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrays;
import com.valroro.text.MutableString;

class SetBorderVisibilityAction extends LayerReferenceAction
{
    public boolean visible;

    @Override
    public void dispose()
    {
    } 

    @Override
    public boolean undo(
        UndoCookie doc) 
    {
        // Undo assumes the border was in the opposite state before; with visible true, undo hides
        // the border even if it had been shown.
        layerRef.getBorders().setVisible(
            !visible);

        return true;
    } 

    @Override
    public boolean redo(
        UndoCookie doc) 
    {
        layerRef.getBorders().setVisible(
            visible);

        return true;
    }

    public SetBorderVisibilityAction(
        DocumentEditor2 layout,
        DrawingProps props,
        boolean visible)
    {
        super (
            layout,
            props,
            ByteArrays.wrap(
                new MutableString("Set Border"),
                null));
        this.visible = visible;
    }
}
