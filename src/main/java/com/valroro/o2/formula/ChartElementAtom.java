/*
 * A ShapeAtomBase fixed to the chart-element visual type and the shape element type, created by
 * ShapeAtomSelector.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.TimelineElementType;
import com.valroro.o2.formula.PptConstants.TimelineVisualElementType;

class ChartElementAtom extends ShapeAtomBase {
    /**
     * Initializes a chart element atom.
     */
    public ChartElementAtom() {
        super(TimelineVisualElementType.TL_TVET_ChartElement, TimelineElementType.TL_ET_ShapeType);
    }
}
