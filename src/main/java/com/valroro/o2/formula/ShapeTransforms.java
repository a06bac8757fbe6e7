package com.valroro.o2.formula;

import com.valroro.text.MutableDouble;

/**
 * Bounds corrections for shapes read from binary shape records.
 */
class ShapeTransforms
{
    /**
     * A record anchor of a shape turned by 45 to 135 degrees (or 225 to 315) holds the turned box,
     * so width and height are swapped about the box's centre. For example, a 2 x 1 box at (0, 0)
     * turned by 90 degrees becomes a 1 x 2 box at (0.5, -0.5). Other angles leave the box as it is.
     */
    public static void adjustBounds(DiagramShape2 shape, MutableDouble left, MutableDouble top,
            MutableDouble width, MutableDouble height)
    {
        double degrees = Math.toDegrees(shape.getRotation()) % 360.0;
        if (degrees < 0.0)
            degrees += 360.0;
        if ((degrees >= 45.0 && degrees < 135.0) || (degrees >= 225.0 && degrees < 315.0))
        {
            double w = width.getValue();
            double h = height.getValue();
            left.setValue(left.getValue() + (w - h) / 2.0);
            top.setValue(top.getValue() + (h - w) / 2.0);
            width.setValue(h);
            height.setValue(w);
        }
    }
}
