package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ByteArrayReader;

class VisualAtomSelector extends SelectableRecord {
    /**
     * Initializes the selectable visual atom container.
     */
    public VisualAtomSelector() {}
    /**
     * Creates the child record matching the record type of the header.
     */
    @Override
    public boolean selectChild(ByteArrayReader input, ShapeContext context) {
        boolean result = true;
        RecordType recordType = RecordType.fromCode(shapeProps.recordType);

        switch (recordType) {
            case RT_VisualPageAtom:
                child = new PageAtom();
                break;
            case RT_VisualShapeAtom:
                child = new ShapeTypeSelector();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
