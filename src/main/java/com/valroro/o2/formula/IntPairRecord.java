/*
 * A start and end int pair: readRange reads them from a ByteArrayReader and checkRange sends them
 * to a BufferWriter, both in the same order. getMarker returns 8, which SelectorRecord uses as the
 * distance to skip before it peeks at its flag.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class IntPairRecord extends BaseValue {
    public IntPairRecord() {
        startValue = 0;
        endValue = 0;
    }

    public static char getMarker() {
        return 8;
    }

    public boolean readRange(ByteArrayReader reader) {
        startValue = ArchiveCodec.readInt(reader);
        endValue = ArchiveCodec.readIntValue(reader);
        // Reports success whatever the reader returned.
        return true;
    }

    public boolean checkRange(BufferWriter writer) {
        // The && stops after the first call that fails.
        return (ArchiveCodec.writeInt(writer, startValue) && ArchiveCodec.matchesAt(writer, endValue));
    }

    public int startValue = 0;
    public int endValue = 0;

    @Override
    public void release() {

    }
}
