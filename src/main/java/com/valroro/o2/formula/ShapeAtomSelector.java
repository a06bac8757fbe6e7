/*
 * Chooses between a chart-element atom and a plain shape atom by reading the visual element type
 * ahead with a throwaway VisualElementAtom. SelectableRecord then rewinds the reader, so the
 * chosen child reads from the start.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.o2.formula.PptConstants.TimelineVisualElementType;
import com.valroro.datetime.ByteArrayReader;

class ShapeAtomSelector extends SelectableRecord {
    /**
     * Initializes a generic shape multiplexer node.
     */
    public ShapeAtomSelector() {}
    /**
     * Reads the visual element type ahead and creates the matching child.
     */
    @Override
    public boolean selectChild(ByteArrayReader input, ShapeContext context) {
        boolean result = false;
        VisualElementAtom vis = new VisualElementAtom((byte)0, (char)0, (char)RecordType.RT_VisualShapeAtom.getCode(), TimelineVisualElementType.TL_TVET_Shape);
        vis.setContext(shapeProps);
        if (vis.readAtom(input, context)) {
            result = true;
        }
        // The child is created even when the probe read fails; only the returned flag reports that
        // failure.
        if (vis.elementType == TimelineVisualElementType.TL_TVET_ChartElement) {
            child = new ChartElementAtom();
        } else {
            child = new ShapeAtom2();
        }
        if (vis != null) {
            vis.dispose();
            vis = null;
        }
        return result;
    }
}
