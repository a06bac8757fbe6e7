/*
 * An audio shape atom whose group id and flags are always written as -1.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.TimelineElementType;
import com.valroro.o2.formula.PptConstants.TimelineVisualElementType;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SoundAtom2 extends ShapeAtomBase {
    /**
     * Creates an audio atom with group identifier and flags set to -1.
     */
    public SoundAtom2() {
        // Audio visual type and sound element type, the element type that ShapeTypeSelector maps
        // to this class.
        super(TimelineVisualElementType.TL_TVET_Audio, TimelineElementType.TL_ET_SoundType);
        groupId = -1;
        flags = -1;
    }
    /**
     * Standardized footprint size.
     */
    @Override
    public int getRecordVersion() {
        return super.getRecordVersion();
    }
    @Override
    public boolean readAtom(ByteArrayReader input, IdCounter context) {
        return super.readAtom(input, context);
    }
    @Override
    public boolean writeAtom(BufferWriter output, IdCounter context) {
        // Values read from input are overwritten here, so a write always emits -1 for both fields
        // whatever was read.
        groupId = -1;
        flags = -1;
        return super.writeAtom(output, context);
    }
}
