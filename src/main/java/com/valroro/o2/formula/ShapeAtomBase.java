/*
 * Base for shape atoms whose visual and element types are set by a subclass or caller. After the
 * inherited visual element field it adds element type, shape id, group id and flags.
 * ChartElementAtom and SoundAtom2 fix the two types, and ShapeTypeSelector builds one to read the
 * element type ahead.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.o2.formula.PptConstants.TimelineElementType;
import com.valroro.o2.formula.PptConstants.TimelineVisualElementType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ShapeAtomBase extends VisualElementAtom {
    /**
     * Defines the core element token.
     */
    public TimelineElementType shapeType = TimelineElementType.TL_ET_ShapeType;
    /**
     * Shape identifier.
     */
    public int shapeId = 0;
    /**
     * Structural grouping identifier.
     */
    public int groupId = 0;
    /**
     * Trailing flag value.
     */
    public int flags = 0;
    /**
     * Creates a shape atom with the given visual and element types.
     */
    public ShapeAtomBase(TimelineVisualElementType visualType, TimelineElementType type) {
        // The record code is always the visual shape atom code; only the visual type varies.
        super((byte)0, (char)0, (char)RecordType.RT_VisualShapeAtom.getCode(), visualType);
        shapeType = type;
        shapeId = 0;
        groupId = 0;
        flags = 0;
    }
    /**
     * Returns combined fields size: 20 bytes.
     */
    @Override
    public int getRecordVersion() {
        // Same 20-byte total as ShapeAtom2: 4 inherited bytes plus four 4-byte fields.
        return (super.getRecordVersion() + 4 + 4 + 4 + 4);
    }
    /**
     * Reads the visual element type followed by the shape fields.
     */
    @Override
    public boolean readAtom(ByteArrayReader input, IdCounter context) {
        // The base result is returned, but the four fields below are read regardless of it.
        boolean result = super.readAtom(input, context);
        shapeType = TimelineElementType.fromCode(ArchiveCodec.countGroups(input));
        shapeId = ArchiveCodec.getRowCount(input);
        // groupId is read with the same call as shapeId, and writeAtom matches this with
        // groupSubstring.
        groupId = ArchiveCodec.getRowCount(input);
        flags = ArchiveCodec.countGroups(input);
        return result;
    }
    @Override
    public boolean writeAtom(BufferWriter output, IdCounter context) {
        boolean result = false;
        // Writes stop at the first failure, and their order must match readAtom's.
        if (super.writeAtom(output, context)) {
            if (ArchiveCodec.sliceValue(output, shapeType.getCode())) {
                if (ArchiveCodec.groupSubstring(output, shapeId)) {
                    if (ArchiveCodec.groupSubstring(output, groupId)) {
                        result = ArchiveCodec.sliceValue(output, flags);
                    }
                }
            }
        }
        return result;
    }
    @Override
    public void release() {}
}
