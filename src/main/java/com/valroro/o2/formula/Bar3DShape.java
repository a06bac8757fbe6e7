package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/** The root shape of a bar chart group (c:barChart, c:bar3DChart). */
public class Bar3DShape extends ShapeRoot {
    public boolean is3D;
    public boolean vertical;
    public boolean clustered;
    public boolean stacked;
    public boolean percentStacked;
    public boolean shadow;
    public DrawingTypes.BarShapeType barShape;

    public Bar3DShape(BaseValue parent) {
        super(parent);
    }
}
