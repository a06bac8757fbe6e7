/*
 * Stores a single integer that follows the Variant part of the record, whose value type is set to
 * Int by the constructor.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeIntValueAtomFour extends Variant {
    public int value = 0;
    
    public TimeIntValueAtomFour () {
        super(PptConstants.TimelineValueType.TL_TVT_Int);
        this.value = 0;
    }

    /**
     * Variant's count plus 4 for value.
     */
    @Override
    public int getRecordVersion() {
        return super.getRecordVersion() + 4;
    }

    @Override
    public boolean readAtom(ByteArrayReader r, IdCounter storage) {
        boolean success = super.readAtom(r, storage);
        this.value = ArchiveCodec.readInt(r);
        return success;
    }

    /**
     * value is written only when Variant's own write succeeded, and readInt and sliceValue must
     * stay paired.
     */
    @Override
    public boolean writeAtom(BufferWriter w, IdCounter storage) {
        boolean success = super.writeAtom(w, storage);
        return success && ArchiveCodec.sliceValue(w, this.value);
    }

    @Override
    public void onRelease() {
    }
}
