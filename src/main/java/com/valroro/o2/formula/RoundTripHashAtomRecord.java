/*
 * Record of the round-trip animation hash atom type, whose body is a single int that readAtom
 * fills and writeAtom emits.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class RoundTripHashAtomRecord extends GroupShape {
    public int hashValue;
    public RoundTripHashAtomRecord() {
        super((byte) 0, '\0', (char) PptConstants.RecordType.RT_RoundTripAnimationHashAtom12Atom.getCode());
        this.hashValue = 0;
    }
    /**
     * Reports the base class value plus 4.
     */
    @Override
    public int getRecordVersion() {
        return super.getRecordVersion() + 4;
    }
    /**
     * Stores the int read from the stream and always returns true.
     */
    @Override
    public boolean readAtom(ByteArrayReader stream, IdCounter ec) {
        this.hashValue = ArchiveCodec.readInt(stream);
        return true;
    }
    @Override
    public boolean writeAtom(BufferWriter bufferWriter, IdCounter ec) {
        boolean returnable = ArchiveCodec.writeInt(bufferWriter, this.hashValue);
        return returnable;
    }
    @Override
    public void release() {
    }
}
