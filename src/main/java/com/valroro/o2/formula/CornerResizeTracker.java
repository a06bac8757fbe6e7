/*
 * Drives a drag on one corner handle of a DiagramShape2. The constructor fixes which corner,
 * onMove turns a pointer delta into new bounds, onHandleChange reports where that corner currently
 * sits, and getType names it. The shape's own flip state swaps which side of the bounds a handle
 * acts on.
 */
package com.valroro.o2.formula;

import com.valroro.text.BoolHolder;
import com.valroro.text.MutableDouble;

class CornerResizeTracker extends ShapeAdjustor
{
    /**
     * reverseVertical marks a top corner, reverseHorizontal a left one, and keepRatio a resize
     * that derives width from height.
     */
    public boolean reverseVertical, reverseHorizontal, keepRatio;

    public CornerResizeTracker(DiagramShape2 shape, boolean top, boolean leftSide, boolean ctrlPressed)
    {
        super(shape);
        reverseHorizontal = reverseVertical = keepRatio = false;
        reverseVertical = top;
        reverseHorizontal = leftSide;
        keepRatio = ctrlPressed;
    }

    @Override
    public void onMove(double deltaX, double deltaY)
    {
        MutableDouble left = new MutableDouble(0.0);
        MutableDouble right = new MutableDouble(0.0);
        MutableDouble top = new MutableDouble(0.0);
        MutableDouble bottom = new MutableDouble(0.0);
        shape.getBounds(left, top, right, bottom);
        // Width over height before the move, which keepRatio restores afterwards. A 200 by 100
        // shape has ratio 2, so a new height of 150 sets the width to 300. A zero height gives an
        // infinite or NaN ratio.
        double aspectRatio = (right.get() - left.get()) / (bottom.get() - top.get());
        boolean hFlipped = shape.isFlippedHorizontally();
        boolean vFlipped = shape.isFlippedVertically();
        BoolHolder flippedNoReset = new BoolHolder(false);
        // If exactly one of "left corner" and "horizontally flipped" holds, clampEdge is used; if
        // both or neither hold, clampEdgeInverse is used.
        if ((reverseHorizontal && !hFlipped) || (!reverseHorizontal && hFlipped))
            shape.clampEdge(deltaX, left, top, right, bottom, flippedNoReset);
        else
            shape.clampEdgeInverse(deltaX, left, top, right, bottom, flippedNoReset);
        // The same holder is passed to the vertical step and is not cleared between the two steps
        // here.
        if (flippedNoReset.get())
        {
            shape.setHighlighted(!hFlipped);
        }
        if ((reverseVertical && !vFlipped) || (!reverseVertical && vFlipped))
            shape.clampStart(deltaY, left, top, right, bottom, flippedNoReset);
        else
            shape.clampEnd(deltaY, left, top, right, bottom, flippedNoReset);
        if (flippedNoReset.get())
        {
            shape.setSelected(!vFlipped);
        }
        if (keepRatio)
            right.set((bottom.get() - top.get()) * aspectRatio + left.get());
        // setBounds takes left, top, width and height, so the edges are converted back to sizes.
        shape.setBounds(left.get(), top.get(), right.get() - left.get(), bottom.get() - top.get());
    }

    @Override
    public void onHandleChange(MutableDouble x, MutableDouble y)
    {
        MutableDouble left = new MutableDouble(0.0);
        MutableDouble right = new MutableDouble(0.0);
        MutableDouble top = new MutableDouble(0.0);
        MutableDouble bottom = new MutableDouble(0.0);
        shape.getBounds(left, top, right, bottom);
        boolean hFlipped = shape.isFlippedHorizontally();
        boolean vFlipped = shape.isFlippedVertically();
        double xv = left.get();
        double yv = top.get();
        // A flip moves the reported point to the opposite edge. For example, the top-left handle
        // of a horizontally flipped shape reports the right edge. x or y is skipped when null.
        if (reverseVertical)
        {
            if (reverseHorizontal)
            {
                xv = hFlipped ? right.get() : left.get();
                yv = vFlipped ? bottom.get() : top.get();
            }
            else
            {
                xv = hFlipped ? left.get() : right.get();
                yv = vFlipped ? bottom.get() : top.get();
            }
        }
        else
        {
            if (reverseHorizontal)
            {
                xv = hFlipped ? right.get() : left.get();
                yv = vFlipped ? top.get() : bottom.get();
            }
            else
            {
                xv = hFlipped ? left.get() : right.get();
                yv = vFlipped ? top.get() : bottom.get();
            }
        }
        if (x != null)
            x.set(xv);
        if (y != null)
            y.set(yv);
    }

    @Override
    public ShapeHandle.HandleType getType()
    {
        return reverseVertical
            ? (reverseHorizontal ? ShapeHandle.HandleType._ht_top_left : ShapeHandle.HandleType._ht_top_right)
            : (reverseHorizontal ? ShapeHandle.HandleType._ht_bottom_left : ShapeHandle.HandleType._ht_bottom_right);
    }

    @Override
    public void dispose()
    {
    }
}
