/*
 * Reads and writes a row index and a packed flags word, followed by an ArrayRecord only when the
 * flags say one is present. The flags are split into kind, flagged, hasArray and extra on read,
 * and rebuilt from them on write.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class FormulaBlock extends BaseValue {
    public int rowIndex;
    public byte kind;
    public boolean flagged;
    public boolean hasArray;
    public byte extra;
    public ArrayRecord array;

    public FormulaBlock() {
        rowIndex = 0;
        kind = 0;
        flagged = false;
        hasArray = false;
        extra = 0;
        array = null;
    }

    public boolean read(ByteArrayReader reader) {
        boolean ok = true;
        rowIndex = ArchiveCodec.getRowCount(reader);
        // bits 0-3: kind, bit 4: flagged, bit 5: array record follows, bits 6-13: extra
        int flags = ArchiveCodec.getRowCount(reader);
        kind = (byte)(flags & 15);
        flagged = (flags & 16) != 0;
        hasArray = (flags & 32) != 0;
        // extra takes eight bits, 6 through 13.
        extra = (byte)((flags & 16320) >>> 6);
        if (hasArray) {
            array = new ArrayRecord();
            if (!array.read(reader)) {
                ok = false;
            }
        }
        return ok;
    }

    public boolean write(BufferWriter writer) {
        boolean ok = true;
        boolean rowOk = ArchiveCodec.groupSubstring(writer, rowIndex);
        int section = kind & 15;
        section |= flagged ? 16 : 0;
        section |= hasArray ? 32 : 0;
        // Example: kind 2, flagged, hasArray and extra 1 give 2|16|32|64 = 114.
        section |= (extra & 255) << 6;
        boolean sectionOk = rowOk && ArchiveCodec.groupSubstring(writer, section);
        // The array is written whenever it is set, independent of hasArray, while read expects it
        // only when bit 5 is set.
        if (array != null) {
            if (!sectionOk || !array.write(writer)) {
                ok = false;
            }
        } else {
            ok = sectionOk;
        }
        return ok;
    }

    @Override
    public void release() {
        if (array != null) {
            array.dispose();
            array = null;
        }
    }

}
