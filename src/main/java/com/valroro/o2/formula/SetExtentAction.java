/*
 * Undoable placement of a layer. redo calls createLayer with the stored index, position and size,
 * then switches layerRef to the returned shape's layer. undo puts back the z-order, horizontal and
 * vertical placement, width and height that captureState recorded, and finishes by resizing the
 * frame to the restored width and height. captureState has to run before redo, because redo
 * changes layerRef and the saved values describe the layer as it stood before. Each saved number
 * is a percentage or an absolute amount, chosen by the alignment or size type saved beside it.
 */
package com.valroro.o2.formula;

import com.valroro.o2.document.LayerPlacement.HeightType;
import com.valroro.o2.formula.LayoutEnums.HorizontalAlign;
import com.valroro.o2.document.LayerPlacement.HorizontalRelativeTo;
import com.valroro.o2.formula.LayoutEnums.VerticalAlign;
import com.valroro.o2.document.LayerPlacement.VerticalRelativeTo;
import com.valroro.o2.document.LayerPlacement.WidthType;
import com.valroro.datetime.ByteArrays;
import com.valroro.text.MutableString;

class SetExtentAction extends LayerReferenceAction
{
    /**
     * Arguments for createLayer, used only by redo.
     */
    public int index;
    public double x;
    public double y;
    public double width;
    public double height;
    /**
     * Values recorded by captureState; each one is read as a percentage or an absolute amount
     * according to the matching alignment or type field.
     */
    public int savedZOrder;
    public double savedHorizontalValue;
    public double savedVerticalValue;
    public double savedWidthValue;
    public double savedHeightValue;

    public HorizontalAlign horizontalAlignment;
    public VerticalAlign verticalAlignment;
    public HorizontalRelativeTo horizontalRelativeTo;
    public VerticalRelativeTo verticalRelativeTo;
    public WidthType widthType;
    public HeightType heightType;
    public HorizontalRelativeTo savedWidthRelativeTo;
    public VerticalRelativeTo savedHeightRelativeTo;

    @Override
    public void dispose()
    {
    }

    @Override
    public void captureState()
    {
        // The z-order is read from the shape but restored on undo through layerRef.setZOrder.
        savedZOrder =
            layerRef.getShape().getZOrder();

        horizontalAlignment =
            layerRef.getHorizontalAlignment();
        horizontalRelativeTo =
            layerRef.getHorizontalRelativeTo();

        // Only the percentage case reads a percent; every other alignment saves the absolute
        // position, which undo uses only when the alignment is _dha_absolute.
        if(horizontalAlignment ==
            HorizontalAlign._dha_percentage)
            savedHorizontalValue =
                layerRef.getHorizontalPercent();
        else
            savedHorizontalValue =
                layerRef.getHorizontalAbsolute();

        verticalAlignment =
            layerRef.getVerticalAlignment();
        verticalRelativeTo =
            layerRef.getVerticalRelativeTo();

        if(verticalAlignment ==
            VerticalAlign._dva_percentage)
            savedVerticalValue =
                layerRef.getVerticalPercent();
        else
            savedVerticalValue =
                layerRef.getVerticalAbsolute();

        widthType =
            layerRef.getWidthType();
        savedWidthRelativeTo =
            layerRef.getWidthRelativeTo();

        if(widthType ==
            WidthType._dwt_percentage)
            savedWidthValue =
                layerRef.getWidthPercent();
        else
            savedWidthValue =
                layerRef.getWidthAbsolute();

        heightType =
            layerRef.getHeightType();
        savedHeightRelativeTo =
            layerRef.getHeightRelativeTo();

        if(heightType ==
            HeightType._dht_percentage)
            savedHeightValue =
                layerRef.getHeightPercent();
        else
            savedHeightValue =
                layerRef.getHeightAbsolute();
    }

    @Override
    public boolean undo(
        UndoCookie doc) 
    {
        int newZOrder = savedZOrder;
        // If the shape now sits below the saved z-order, the target is raised by one: a saved 2
        // with a current 1 gives 3, while a current 5 keeps 2.
        if(layerRef.getShape().getZOrder() < newZOrder)
            ++newZOrder;

        layerRef.setZOrder(newZOrder); 

        // Percentage and absolute alignments restore the saved number; any other alignment is
        // restored by its own value, and the saved number goes unused.
        if(horizontalAlignment ==
            HorizontalAlign._dha_percentage)
            layerRef.setHorizontalPercent(
                savedHorizontalValue,
                horizontalRelativeTo);
        else if(horizontalAlignment ==
            HorizontalAlign._dha_absolute)
            layerRef.setHorizontalAbsolute(
                savedHorizontalValue,
                horizontalRelativeTo);
        else
            layerRef.setHorizontalAlignment(
                horizontalAlignment,
                horizontalRelativeTo);

        if(verticalAlignment ==
            VerticalAlign._dva_percentage)
            layerRef.setVerticalPercent(
                savedVerticalValue,
                verticalRelativeTo);
        else if(verticalAlignment ==
            VerticalAlign._dva_absolute)
            layerRef.setVerticalAbsolute(
                savedVerticalValue,
                verticalRelativeTo);
        else
            layerRef.setVerticalAlignment(
                verticalAlignment,
                verticalRelativeTo);

        // Width and height have two cases only: a percentage type restores the value with its
        // saved relative-to setting, and anything else restores an absolute value.
        if(widthType ==
            WidthType._dwt_percentage)
            layerRef.setWidthPercent(
                savedWidthValue,
                savedWidthRelativeTo);
        else
            layerRef.setWidthAbsolute(
                savedWidthValue);

        if(heightType ==
            HeightType._dht_percentage)
            layerRef.setHeightPercent(
                savedHeightValue,
                savedHeightRelativeTo);
        else
            layerRef.setHeightAbsolute(
                savedHeightValue);

        // Runs after width and height are restored, so the frame matches them, anchored at 0,0.
        layerRef.getFrame().setBounds(
            0.0,
            0.0,
            layerRef.getWidth(),
            layerRef.getHeight());

        return true;
    }

    @Override
    public boolean redo(
        UndoCookie doc) 
    {
        DrawingProps shape =
            layerRef.createLayer(
                index,
                x,
                y,
                width,
                height);

        // Later undo calls act on this new layer, not on the one the action was built with.
        layerRef = shape.getLayer(); 

        return true;
    }

    public SetExtentAction(
        DocumentEditor2 layout,
        DrawingProps props,
        int i,
        double x,
        double y,
        double w,
        double h)
    {
        super (
            layout,
            props,
            ByteArrays.wrap(
                new MutableString("Set Extent"),
                null));
        this.index = i;
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        savedZOrder = 0;
        savedHorizontalValue = 0;
        savedVerticalValue = 0;
        savedWidthValue = 0;
        savedHeightValue = 0;

        // Placement fields start as invalid or absolute values and keep them until captureState
        // overwrites them.
        horizontalAlignment =
            HorizontalAlign._dha_invalid;
        verticalAlignment = 
            VerticalAlign._dva_invalid;

        horizontalRelativeTo = 
            HorizontalRelativeTo._dhrt_invalid;
        verticalRelativeTo = 
            VerticalRelativeTo._dvrt_invalid;

        widthType = WidthType._dwt_absolute;
        heightType = HeightType._dht_absolute;

        savedWidthRelativeTo =
            HorizontalRelativeTo._dhrt_invalid;
        savedHeightRelativeTo =
            VerticalRelativeTo._dvrt_invalid;
    }
}
