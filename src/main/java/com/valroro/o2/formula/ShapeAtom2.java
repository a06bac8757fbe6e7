/*
 * Reads and writes a visual shape atom. After the visual element type field handled by
 * VisualElementAtom come four 4-byte fields: element type, shape id, group id and flags, in that
 * fixed order. readAtom and writeAtom must stay mirror images, and getRecordVersion counts the
 * same fields.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.o2.formula.PptConstants.TimelineElementType;
import com.valroro.o2.formula.PptConstants.TimelineVisualElementType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ShapeAtom2 extends VisualElementAtom {
    /**
     * Defines the element type.
     */
    public TimelineElementType shapeType = TimelineElementType.TL_ET_ShapeType;
    /**
     * Shape identifier.
     */
    public int shapeId = 0;
    /**
     * Group identifier.
     */
    public int groupId = 0;
    /**
     * Trailing flag value.
     */
    public int flags = 0;
    /**
     * Creates a shape atom with default values.
     */
    public ShapeAtom2() {
        // Instance 0 and the visual shape atom code; the visual type starts as shape until
        // readAtom replaces it.
        super((byte)0, (char)0, (char)RecordType.RT_VisualShapeAtom.getCode(), TimelineVisualElementType.TL_TVET_Shape);
        shapeType = TimelineElementType.TL_ET_ShapeType;
        shapeId = 0;
        groupId = 0;
        flags = 0;
    }
    /**
     * Returns the base atom size plus four 4-byte fields.
     */
    @Override
    public int getRecordVersion() {
        // Four 4-byte fields on top of the inherited 4 bytes: 4 + 16 = 20.
        return (super.getRecordVersion() + 4 + 4 + 4 + 4);
    }
    /**
     * Extracts shape property fields.
     */
    @Override
    public boolean readAtom(ByteArrayReader input, IdCounter context) {
        // The base result is what gets returned, but the four fields are read even when it is
        // false.
        boolean result = super.readAtom(input, (ShapeContext)context);
        shapeType = TimelineElementType.fromCode(ArchiveCodec.countGroups(input));
        shapeId = ArchiveCodec.getRowCount(input);
        // Here groupId uses the same read and write calls as flags, unlike ShapeAtomBase, which
        // pairs it with shapeId's calls.
        groupId = ArchiveCodec.countGroups(input);
        flags = ArchiveCodec.countGroups(input);
        return result;
    }
    @Override
    public boolean writeAtom(BufferWriter output, IdCounter context) {
        boolean result = false;
        // Each field is written only if every earlier write succeeded, so the first failure stops
        // output and returns false.
        if (super.writeAtom(output, (ShapeContext)context)) {
            if (ArchiveCodec.sliceValue(output, shapeType.getCode())) {
                if (ArchiveCodec.groupSubstring(output, shapeId)) {
                    if (ArchiveCodec.sliceValue(output, groupId)) {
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
