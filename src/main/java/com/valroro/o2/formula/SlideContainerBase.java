/*
 * Shared base for slide containers. It creates a SlideAtom, a timeline DrawingRecord and a
 * ColorSchemeAtom up front, but reads, writes and visits only the SlideAtom itself. The other two
 * are left to subclasses, which place them in their own read and write order.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SlideContainerBase extends GroupShape {

    public SlideAtom atoms;
    public DrawingRecord slideTimeline;
    public ColorSchemeAtom slideProgTagsRef;

    public SlideContainerBase(char recordType) {
        // Passes version 15 and instance 0 with the record type chosen by the subclass.
        super((byte) 15, (char) 0, recordType);

        atoms = new SlideAtom();
        slideTimeline = new DrawingRecord();
        slideProgTagsRef = new ColorSchemeAtom();
    }

    @Override
    public void visit(ShapeContainer visitor) {
        atoms.acceptVisitor(visitor);
    }

    @Override
    public boolean readAtom(ByteArrayReader reader, IdCounter context) {

        boolean rv;

        // The GroupShape part is read first. If it fails, the SlideAtom is not read.
        rv = super.readAtom(reader, context);

        rv = rv && atoms.readAtomChecked(reader, context);

        return rv;
    }

    @Override
    public boolean writeAtom(BufferWriter writer, IdCounter context) {
        boolean rv;

        rv = super.writeAtom(writer, context);

        rv = rv && atoms.writeAtomOptional(writer, context);

        return rv;
    }

    @Override
    public void disposeMembers() {
        // All three members are disposed and set to null, including the two that this class never
        // reads.
        if (atoms != null) {
            atoms.dispose();
            atoms = null;
        }
        if (slideTimeline != null) {
            slideTimeline.dispose();
            slideTimeline = null;
        }
        if (slideProgTagsRef != null) {
            slideProgTagsRef.dispose();
            slideProgTagsRef = null;
        }
    }
}
