package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * A chart element's layout as ShapeBuilder.createShapeModel reads it from its c:layout model: whether
 * the manual layout places the inner plot area (outlined; c:layoutTarget "outer" clears it), whether
 * x, y, w and h are edges rather than factors (the four points), and the place and size as bounds
 * (fractions of the chart). bounds stays null while the layout is automatic.
 */
class PointFormat extends BaseValue {
    public ChartLayout model = null;
    public boolean outlined = true;
    public boolean leftPoint = true;
    public boolean rightPoint = true;
    public boolean topPoint = true;
    public boolean bottomPoint = true;
    public Bounds bounds = null;

    public PointFormat() {
        super();
    }

    /** Sets the manual place (x, y) and size (width, height), made on first use. */
    public void setOffsets(double x, double y, double width, double height) {
        if (bounds == null) {
            bounds = new Bounds();
        }
        bounds.setBounds(x, y, width, height);
    }
}
