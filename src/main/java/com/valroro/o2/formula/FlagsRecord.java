/*
 * An EmptyNode carrying one flag word after its base content. The flag word is read with
 * readFlags, written with matchesFlags, and counted as four extra bytes of content.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class FlagsRecord extends EmptyNode {
    public int flags = 0;

    public FlagsRecord() {
        flags = 0;
    }

    @Override
    public int getContentSize() {
        // Base content plus 4 bytes for the flag word.
        int headerSize = super.getContentSize() + 4;
        return headerSize;
    }

    @Override
    public boolean readContent(ByteArrayReader reader) {
        boolean result = true;
        result = result && super.readContent(reader);
        // The flag word is read whether or not the base read succeeded. The returned result
        // reflects only the base read.
        flags = ArchiveCodec.readFlags(reader);
        return result;
    }

    @Override
    public boolean write(BufferWriter writer) {
        boolean result = true;
        result = result && super.write(writer);
        result = result && ArchiveCodec.matchesFlags(writer, flags);
        return result;
    }

    @Override
    public void dispose() {
    }
}
