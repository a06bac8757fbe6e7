package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The root shape of a pie or doughnut chart group (c:pieChart, c:pie3DChart, c:doughnutChart).
 * SeriesRenderer draws it in a centred square; the 3D form gets side walls and a bottom face, and
 * the doughnut form cuts out a hole of holeRatio of the radius.
 */
public class PieShape extends ShapeRoot {
    public boolean is3D;
    public boolean varyColors;
    public boolean doughnut;
    /** The hole size as a ratio of the radius (c:holeSize 50 gives 0.5). */
    public double holeRatio;
    /** When set and the series has no gap, the slices are pushed out by 0.125. */
    public boolean flat;

    public PieShape(BaseValue parent) {
        super(parent);
    }
}
