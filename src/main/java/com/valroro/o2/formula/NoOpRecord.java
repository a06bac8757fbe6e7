package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class NoOpRecord extends Cell {
    /**
     * Returns the record code.
     */
    public static char getCharCode() {
        return (char)0xC;
    }
    /**
     * Reads nothing and always succeeds.
     */
    @Override
    public boolean read(ByteArrayReader input) {
        // A no-op atom contains no data, so no action is needed during read.
        return true;
    }
    @Override
    public boolean validate(BufferWriter output) {
        // A no-op atom has no data to write.
        return true;
    }
    @Override
    public void release() {
        // No dynamic resources
    }
}
