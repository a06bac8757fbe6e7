/*
 * Holds a modifier record of two integers, a type and a value, read and written in that order
 * without checking either.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeModifier extends GroupShape {
    public int modifierType = 0;
    public int modifierValue = 0;

    public TimeModifier () {
        super((byte)0, (char)0, (char)PptConstants.RecordType.RT_TimeModifier.getCode());
        
        this.modifierType = 0;
        this.modifierValue = 0;
    }

    @Override
    public int getRecordVersion() {
        // Adds 4 for each of the two integers that readAtom and writeAtom handle.
        int v = super.getRecordVersion();
        v += 4;
        return v + 4;
    }

    @Override
    public boolean readAtom(ByteArrayReader r, IdCounter storage) {
        this.modifierType = ArchiveCodec.readIntAlt(r);
        this.modifierValue = ArchiveCodec.readIntAlt(r);
        
        return true;
    }

    @Override
    public boolean writeAtom(BufferWriter w, IdCounter storage) {
        boolean success = true;

        // The value is written only when the type write succeeded.
        success &= ArchiveCodec.groupSubstring(w, this.modifierType);
        return success && ArchiveCodec.groupSubstring(w, this.modifierValue);
    }

    @Override
    public void onRelease() {
    }
}
