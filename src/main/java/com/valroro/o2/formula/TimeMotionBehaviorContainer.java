/*
 * Reads and writes a motion behavior, an optional target variant and a behavior container, in that
 * order. readAtom reads one record header ahead to learn whether the variant is present. That
 * header, or the next one if the variant was read, is handed to the modifier, which always comes
 * last.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * Container record for a motion behavior, with an optional time variant and its behavior container.
 */
class TimeMotionBehaviorContainer extends GroupShape {
    public TimeMotionBehavior motion = null;
    public TimeVariant targetElement = null;
    public TimeBehaviorContainer modifier = null;

    public TimeMotionBehaviorContainer () {
        super((byte)15, (char)0, (char) PptConstants.RecordType.RT_TimeMotionBehaviorContainer.getCode());
        this.motion = new TimeMotionBehavior ();
        this.targetElement = null;
        this.modifier = new TimeBehaviorContainer ();
    }

    @Override
    public int getRecordVersion() {
        int v = super.getRecordVersion();
        v += this.motion.getRecordVersion();
        if (this.targetElement != null) {
            v += this.targetElement.getRecordVersion();
        }
        v += this.modifier.getRecordVersion();

        return v;
    }

    @Override
    public boolean readAtom(ByteArrayReader r, IdCounter storage) {
        boolean success = true;
        // storage must be a ShapeContext, or this cast throws ClassCastException.
        ShapeContext context = (ShapeContext)storage;
        
        success &= this.motion.readAtomChecked(r, context);

        BlankRecord header = new BlankRecord ();
        success = success && header.read(r);
        
        // Any TimeVariant record is accepted here, whatever its instance. If the next record is
        // anything else, targetElement stays null and the header goes to the modifier.
        if (header.recordType == (char) PptConstants.RecordType.RT_TimeVariant.getCode()) {
            this.targetElement = new TimeVariant ();
            this.targetElement.setHeader(header);

            success = success && this.targetElement.readAtom(r, context);
            success = success && header.read(r);
        }

        // The header is already consumed from the stream, so the modifier gets it through
        // setContext before reading its body.
        this.modifier.setContext(header);
        success = success && this.modifier.readAtom(r, context);
        
        if (header != null) {
            header.release();
        }
        return success;
    }

    @Override
    public boolean writeAtom(BufferWriter w, IdCounter storage) {
        boolean success = true;

        success &= this.motion.writeAtomOptional(w, storage);
        // targetElement is written only when present, in the same way readAtom decides whether to
        // create it.
        if (this.targetElement != null) {
            success = success && this.targetElement.writeAtomOptional(w, storage);
        }
        return success && this.modifier.writeAtomOptional(w, storage);
    }

    @Override
    public void onRelease() {
        if (this.motion != null) {
            this.motion.release();
            this.motion = null;
        }
        if (this.targetElement != null) {
            this.targetElement.release();
            this.targetElement = null;
        }
        if (this.modifier != null) {
            this.modifier.release();
            this.modifier = null;
        }
    }
}
