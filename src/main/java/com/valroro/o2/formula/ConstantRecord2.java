/*
 * Record with no body: reading consumes nothing, validation always succeeds, dispose has nothing
 * to release, and getRecordVersion reports a fixed 10.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ConstantRecord2 extends SimpleRecord {
    public static int getRecordVersion() {
        return 10;
    }

    @Override
    public boolean read(ByteArrayReader reader) {
        return true;
    }

    @Override
    public boolean validate(BufferWriter writer) {
        return true;
    }

    @Override
    public void dispose() {
    }
}
