/*
 * Wraps one integer offset stored in a persist directory entry. read and write move that single
 * value through ArchiveCodec. getSize reports the fixed 4 bytes that PersistDirectoryEntry counts
 * per offset when it sizes itself.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class OffsetRecord extends BaseValue {
    public int offset = 0;

    public OffsetRecord() {
        this.offset = 0;
    }

    public static int getSize() {
        // Used by PersistDirectoryEntry.getSize, which multiplies this value by its offset count.
        return (4);
    }

    public boolean read(ByteArrayReader source, ShapeContext atoms) {
        boolean normal = true;

        // normal is never set to false, so read reports success once the value is loaded.
        this.offset = ArchiveCodec.getRowCount(source);

        return (normal);
    }

    public boolean write(BufferWriter destination, ShapeContext atoms) {
        boolean normal = true;

        // The result of the codec write is the only failure that this method reports.
        normal = ArchiveCodec.groupSubstring(destination, this.offset);

        return (normal);
    }
}
