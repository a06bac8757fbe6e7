/*
 * Extends the base record with a 32-bit flags word followed by two more 32-bit words; read keeps
 * only the flags and skips the other two, while write emits the flags and then two zeros.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * Extends the base record with a flags value followed by two unused 32-bit words.
 */
class ExtendedRecord extends IntValueRecord {
    
    public int flags = 0;

    public ExtendedRecord() {
        flags = 0;
    }

    @Override
    public int getSize() {
        // The three 4-byte words (flags plus the two skipped words) add 12 bytes to the base size,
        // which keeps the size in step with read and write.
        return super.getSize() + 4 + 4 + 4;
    }

    @Override
    public boolean read(ByteArrayReader stream, ShapeContext role) {
        boolean success = super.read(stream, role);

        flags = ArchiveCodec.getRowCount(stream);

        // The two words after flags are consumed but not stored, so a round trip always writes
        // zeros in their place.
        stream.skip(4);
        stream.skip(4);

        return success;
    }

    @Override
    public boolean write(BufferWriter stream, ShapeContext role) {
        boolean success = super.write(stream, role);

        // Each write is short-circuited, so after the first failure the remaining words are not
        // written and false is returned.
        success = success && ArchiveCodec.groupSubstring(stream, flags);
        success = success && ArchiveCodec.groupSubstring(stream, 0);
        success = success && ArchiveCodec.groupSubstring(stream, 0);

        return success;
    }
}
