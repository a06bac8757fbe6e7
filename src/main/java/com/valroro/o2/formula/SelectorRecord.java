/*
 * A cell whose content is either an IntRecord2 or an IntPairRecord, chosen while reading by a flag
 * 8 bytes into the record (IntPairRecord.getMarker). readContent peeks at that flag, steps back,
 * reads the chosen content, then moves over the trailing fields and keeps only endOffset. validate
 * writes the content, the flag, a zero offset, endOffset and another zero offset. getMarker
 * returns 0x16.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class SelectorRecord extends Cell {
    public SelectorRecord() {
        content = null;
        flagged = false;
        endOffset = 0;
    }

    public BaseValue content = null;

    public static char getMarker() {
        return 0x16;
    }

    public boolean readContent(ByteArrayReader reader, boolean allowWrap) {
        boolean ok = true;
        char marker = IntPairRecord.getMarker();
        // Peek at the flag behind the marker, then step back
        reader.skip(marker);
        flagged = ArchiveCodec.readChar2(reader) != 0;
        // Stepping back marker + 2 = 10 bytes undoes the 8-byte skip and the 2-byte read, so the
        // content is read from the record start.
        reader.rewind(marker + 2);

        // The single int is used only when the flag is clear and wrapping is not allowed; every
        // other case reads the int pair.
        if (!flagged && !allowWrap) {
            content = new IntRecord2();

            ok = ((IntRecord2) content).readValue(reader);
        } else {
            content = new IntPairRecord();
            ok = ((IntPairRecord) content).readRange(reader);
        }

        // Both content kinds take eight bytes. After them come the 2-byte flag and 4 ignored
        // bytes, then endOffset, then 4 more ignored bytes.
        reader.skip(2);
        reader.skip(4);
        endOffset = ArchiveCodec.readOffset(reader);
        reader.skip(4);

        return ok;
    }

    public boolean flagged = false;

    @Override
    public boolean validate(BufferWriter writer) {
        boolean ok = true;
        if (content instanceof IntPairRecord) {
            ok = ok && ((IntPairRecord) content).checkRange(writer);
        } else {
            // Any content that is not an IntPairRecord is cast to IntRecord2, so content must be
            // set, by readContent or directly, before validate runs.
            ok = ok && ((IntRecord2) content).checkValue(writer);
        }
        ok = ok && ArchiveCodec.writeChar(writer, ((flagged) ? (char) 1 : (char) 0));
        ok = ok && ArchiveCodec.writeOffset(writer, 0);
        ok = ok && ArchiveCodec.writeOffset(writer, endOffset);
        ok = ok && ArchiveCodec.writeOffset(writer, 0);
        return ok;
    }

    public int endOffset = 0;

    @Override
    public void release() {
        if (content != null) {
            content.dispose();
            content = null;
        }
    }
}
