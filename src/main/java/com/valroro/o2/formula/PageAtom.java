/*
 * A visual page atom whose body is only the inherited visual element type field; every method
 * delegates to VisualElementAtom.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.o2.formula.PptConstants.TimelineVisualElementType;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class PageAtom extends VisualElementAtom {
    /**
     * Initializes a visual page atom.
     */
    public PageAtom() {
        // Instance 0, the visual page atom code and the page visual type; VisualAtomSelector
        // creates this for that record code.
        super((byte)0, (char)0, (char)RecordType.RT_VisualPageAtom.getCode(), TimelineVisualElementType.TL_TVET_Page);
    }
    /**
     * Returns metadata size (4 bytes payload).
     */
    @Override
    public int getRecordVersion() {
        // VisualElementAtom fixes this at 4, the size of its single field.
        return super.getRecordVersion();
    }
    @Override
    public boolean readAtom(ByteArrayReader input, IdCounter context) {
        return super.readAtom(input, context);
    }
    @Override
    public boolean writeAtom(BufferWriter output, IdCounter context) {
        return super.writeAtom(output, context);
    }
    @Override
    public void release() {}
}
