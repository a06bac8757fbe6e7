/*
 * Reads and writes a condition record followed, in some cases, by a visual element group. Whether
 * the group exists is decided once, at read time, from the condition's operation type. After that,
 * size, write and release all key off whether visualElement is null, so a caller building one by
 * hand must keep that field and operationType consistent.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.BufferWriter;

/**
 * Holds a condition behavior plus a client visual element (AxisTextRecordGroup), present only when the
 * condition's operationType is TL_TOT_VisualElement.
 */
class TimeConditionContainer extends GroupShape {
    public TimeConditionBehavior condition = null;
    public AxisTextRecordGroup visualElement = null;
    
    public TimeConditionContainer () {
        super ((byte)15, (char)0, (char) PptConstants.RecordType.RT_TimeConditionContainer.getCode());
        this.condition = new TimeConditionBehavior ();
        // Stays null until readAtom meets a visual-element condition; getRecordVersion and
        // writeAtom skip it while it is null.
        this.visualElement = null;
    }

    @Override
    public int getRecordVersion() {
        int v = super.getRecordVersion();
        v += this.condition.getRecordVersion();
        if (this.visualElement != null) {
            v += this.visualElement.getRecordVersion();
        }
        return v;
    }

    @Override
    public boolean readAtom(ByteArrayReader r, IdCounter storage) {
        boolean success = true;
        
        success &= this.condition.readAtomChecked(r, storage);
        // The group is allocated whenever the decoded condition names a visual element, but its
        // body is read only if the condition read succeeded.
        if (this.condition.operationType == PptConstants.TimelineTargetType.TL_TOT_VisualElement) {
            this.visualElement = new AxisTextRecordGroup ();
            success = success && this.visualElement.readAtomChecked(r, storage);
        }
        return success;
    }

    @Override
    public boolean writeAtom(BufferWriter w, IdCounter storage) {
        boolean success = true;
        
        success &= this.condition.writeAtomOptional(w, storage);
        if (this.visualElement != null) {
            success = success && this.visualElement.writeAtomOptional(w, storage);
        }
        return success;
    }

    @Override
    public void onRelease() {
        if (this.condition != null) {
            this.condition.release();
            this.condition = null;
        }
        
        if (this.visualElement != null) {
            this.visualElement.release();
            this.visualElement = null;
        }
    }
    
}
