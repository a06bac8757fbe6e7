/*
 * Adds no fields: size, reading and writing all defer unchanged to StringVariant, so this type
 * differs from its parent only in its class.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class TimeRecordDelegate extends StringVariant {
    
    public TimeRecordDelegate () {
    }

    @Override
    public int getRecordVersion() {
        return super.getRecordVersion();
    }

    @Override
    public boolean readAtom(ByteArrayReader r, IdCounter storage) {
        return super.readAtom(r, storage);
    }

    @Override
    public boolean writeAtom(BufferWriter w, IdCounter storage) {
        return super.writeAtom(w, storage);
    }
}
