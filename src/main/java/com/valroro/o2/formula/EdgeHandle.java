/*
 * Acts as a drag handle on one edge of a diagram shape, with vertical choosing the top/bottom pair
 * and reversed choosing between the two edges of that pair. The shape's current flip on that axis
 * swaps the choice again. onMove, onHandleChange and getType all pick the edge with the same test,
 * reversed XOR flip, which means top or left. onMove lets the shape's clamp methods rewrite the
 * bounds in place and stores them back as origin plus width and height. onHandleChange reports the
 * midpoint of the chosen edge, and getType reports the matching handle type.
 */
package com.valroro.o2.formula;

import com.valroro.text.BoolHolder;
import com.valroro.text.MutableDouble;

// -----------------------------------------------------------------------------
//
// EdgeHandle Class
//
// -----------------------------------------------------------------------------

class EdgeHandle extends ShapeAdjustor
{
    // -------------------------------------------------------------------------
    // members
    // -------------------------------------------------------------------------

    public boolean vertical;
    /**
     * With no flip, true selects the top edge (vertical) or the left edge (horizontal), and false
     * selects bottom or right.
     */
    public boolean reversed;

    // -------------------------------------------------------------------------
    // construction
    // -------------------------------------------------------------------------

    public EdgeHandle(DiagramShape2 shape, boolean direction, boolean reverse_order)
    {
        super(shape);

        this.vertical = false;
        this.reversed = false;

        // True puts the handle on the top or bottom edge and moves it along y; false uses the left
        // or right edge and x.
        this.vertical = direction;
        this.reversed = reverse_order;
    }

    public void _fini_()
    {
    }

    // -------------------------------------------------------------------------
    // methods
    // -------------------------------------------------------------------------

    @Override
    public void onMove(double x, double y)
    {
        // Get the current coordinates
        MutableDouble diagram_left = new MutableDouble(0.0);
        MutableDouble diagram_top = new MutableDouble(0.0);
        MutableDouble diagram_right = new MutableDouble(0.0);
        MutableDouble diagram_bottom = new MutableDouble(0.0);

        // The four holders are filled here and then handed to the clamp methods, which update them
        // in place before setBounds reads them back.
        shape.getBounds(diagram_left, diagram_top, diagram_right, diagram_bottom);

        // Get flip states
        boolean flip_horizontal = shape.isFlipX();
        boolean flip_vertical = shape.isFlipY();

        // Set by whichever clamp method runs, and read afterwards to decide whether the shape's
        // flag is updated.
        BoolHolder moved = new BoolHolder(false);

        if (vertical)
        {
            // This is reversed XOR flip_vertical, so a flip swaps the edge: reversed=false on a
            // vertically flipped shape goes to clampStart, the same as reversed=true on an
            // unflipped one.
            if (
                (reversed == true && flip_vertical == false) ||
                (reversed == false && flip_vertical == true))
            {
                // Move the top or end edge
                shape.clampStart(y, diagram_left, diagram_top, diagram_right, diagram_bottom, moved);
            }
            else
            {
                // Move the bottom edge
                shape.clampEnd(y, diagram_left, diagram_top, diagram_right, diagram_bottom, moved);
            }

            // Update flags if necessary
            if (moved.get())
            {
                // Runs only when the clamp reported a move, and sets the flag to true on an
                // unflipped shape and false on a flipped one.
                shape.setHighlighted(!flip_vertical);
            }
        }
        else
        {
            // The same XOR test as the vertical branch, using the horizontal flip and the x
            // coordinate.
            if (
                (reversed == true && flip_horizontal == false) ||
                (reversed == false && flip_horizontal == true))
            {
                // Move the left or start edge
                shape.clampEdge(x, diagram_left, diagram_top, diagram_right, diagram_bottom, moved);
            }
            else
            {
                // Move the right or end edge
                shape.clampEdgeInverse(x, diagram_left, diagram_top, diagram_right, diagram_bottom, moved);
            }

            // Update flags if necessary
            if (moved.get())
            {
                // The horizontal branch updates the selected flag, not the highlighted one, with
                // the same negated-flip value.
                shape.setSelected(!flip_horizontal);
            }
        }

        // Set the new coordinates
        shape.setBounds(
            diagram_left.get(),
            diagram_top.get(),
            diagram_right.get() - diagram_left.get(),
            diagram_bottom.get() - diagram_top.get());
    }

    @Override
    public void onHandleChange(MutableDouble x, MutableDouble y)
    {
        // Get the current coordinates
        MutableDouble diagram_left = new MutableDouble(0.0);
        MutableDouble diagram_top = new MutableDouble(0.0);
        MutableDouble diagram_right = new MutableDouble(0.0);
        MutableDouble diagram_bottom = new MutableDouble(0.0);

        shape.getBounds(diagram_left, diagram_top, diagram_right, diagram_bottom);

        // Get flip states
        boolean flip_horizontal = shape.isFlipX();
        boolean flip_vertical = shape.isFlipY();

        // Both are overwritten in every branch; one becomes the edge's midpoint and the other the
        // edge position.
        double x_coord = 0.0;
        double y_coord = 0.0;

        if (vertical)
        {
            // The handle sits halfway along the edge, e.g. left 10 and right 30 give x 20.
            x_coord = (diagram_left.get() + diagram_right.get()) / 2;

            // Top or bottom edge
            if (reversed)
            {
                // Unflipped, the reversed handle is on top; with a vertical flip it reports the
                // bottom, matching the edge onMove would drag.
                y_coord = flip_vertical ? diagram_bottom.get() : diagram_top.get();
            }
            else
            {
                // Mirror of the reversed case: bottom when unflipped, top when flipped.
                y_coord = flip_vertical ? diagram_top.get() : diagram_bottom.get();
            }
        }
        else
        {
            // Midpoint of the left or right edge, e.g. top 0 and bottom 40 give y 20.
            y_coord = (diagram_top.get() + diagram_bottom.get()) / 2;

            // Left or right edge
            if (reversed)
            {
                // Reversed means left when unflipped and right when flipped horizontally.
                x_coord = flip_horizontal ? diagram_right.get() : diagram_left.get();
            }
            else
            {
                x_coord = flip_horizontal ? diagram_left.get() : diagram_right.get();
            }
        }

        // Either holder may be null, so a caller can ask for only one coordinate.
        if (x != null)
        {
            x.set(x_coord);
        }
        if (y != null)
        {
            y.set(y_coord);
        }
    }

    @Override
    public void refreshEndpoints()
    {
        super.refreshEndpoints();
    }

    // -------------------------------------------------------------------------
    // properties
    // -------------------------------------------------------------------------

    @Override
    public TextEnums.HandleType getType()
    {
        // Every branch assigns a value, so null is never returned.
        TextEnums.HandleType result = null;

        // Get flip status
        boolean flip_horz = shape.isFlipX();
        boolean flip_vert = shape.isFlipY();

        if (vertical)
        {
            if (reversed)
            {
                // Same edge choice as onHandleChange: top centre unless the shape is flipped
                // vertically.
                result = flip_vert ? TextEnums.HandleType._ht_bottom_center : TextEnums.HandleType._ht_top_center;
            }
            else
            {
                result = flip_vert ? TextEnums.HandleType._ht_top_center : TextEnums.HandleType._ht_bottom_center;
            }
        }
        else
        {
            if (reversed)
            {
                // Middle left unless the shape is flipped horizontally, matching the left edge
                // chosen by onMove.
                result = flip_horz ? TextEnums.HandleType._ht_middle_right : TextEnums.HandleType._ht_middle_left;
            }
            else
            {
                result = flip_horz ? TextEnums.HandleType._ht_middle_left : TextEnums.HandleType._ht_middle_right;
            }
        }

        return result;
    }
}
