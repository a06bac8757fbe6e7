package com.valroro.o2.formula;

import com.valroro.o2.formula.DrawingTypes.SizeType;
import com.valroro.text.BaseValue;

/**
 * The root shape of a pie-of-pie or bar-of-pie chart group (c:ofPieChart). The last slices, chosen
 * by splitType and customSplit, go to the second plot.
 */
public class PieChartShape extends PieShape {
    public boolean pieType;
    public SizeType splitType;
    /** The split position (c:splitPos); the number of values that go to the second plot. */
    public double customSplit;
    public int gapWidth;
    public int secondSize;

    public PieChartShape(BaseValue parent) {
        super(parent);
    }
}
