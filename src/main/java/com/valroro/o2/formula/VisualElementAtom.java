package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.TimelineVisualElementType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class VisualElementAtom extends GroupShape {
    /**
     * Defines the visual element kind.
     */
    public TimelineVisualElementType elementType = TimelineVisualElementType.TL_TVET_Shape;
    /**
     * Constructs a visual element atom with initial state.
     */
    public VisualElementAtom(byte version, char instance, char code, TimelineVisualElementType type) {
        super(version, instance, code);
        elementType = type;
    }
    /**
     * Returns the element size in bytes.
     */
    @Override
    public int getRecordVersion() {
        return 4;
    }
    /**
     * Reads the visual element type field.
     */
    @Override
    public boolean readAtom(ByteArrayReader input, IdCounter context) {
        int rawElmType = ArchiveCodec.countGroups(input);
        elementType = TimelineVisualElementType.fromCode(rawElmType);
        return true;
    }
    /**
     * Writes the visual element type field.
     */
    @Override
    public boolean writeAtom(BufferWriter output, IdCounter context) {
        return ArchiveCodec.sliceValue(output, elementType.getCode());
    }
    /**
     * Nothing to release.
     */
    @Override
    public void release() {}
}
