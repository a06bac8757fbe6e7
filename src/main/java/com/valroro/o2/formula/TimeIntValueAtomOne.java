/*
 * Carries one integer behind the fields that Variant reads and writes, and sets the Int value type
 * on construction.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeIntValueAtomOne extends Variant {
    public int value=0;
    
    public TimeIntValueAtomOne () {
        super(PptConstants.TimelineValueType.TL_TVT_Int);
        this.value = 0;
    }

    /**
     * The extra 4 accounts for value on top of Variant's count.
     */
    @Override
    public int getRecordVersion() {
        return super.getRecordVersion() + 4;
    }

    /**
     * value is read regardless of Variant's outcome, and the returned flag reflects only Variant's
     * read.
     */
    @Override
    public boolean readAtom(ByteArrayReader r, IdCounter storage) {
        boolean success = super.readAtom(r, storage);
        this.value = ArchiveCodec.readInt(r);
        return success;
    }

    @Override
    public boolean writeAtom(BufferWriter w, IdCounter storage) {
        boolean success = super.writeAtom(w, storage);
        return success && ArchiveCodec.sliceValue(w, this.value);
    }

    @Override
    public void onRelease() {
    }
}
