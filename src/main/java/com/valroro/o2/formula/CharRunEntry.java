/*
 * Holds one run entry, made of a kind character and a list of property messages, and moves it to
 * and from bytes behind a length prefix. readFrom decodes the prefix, reads kind, then collects
 * TagValue messages into runs until the counted bytes are used up, or until a 0x6646 message hands
 * off to drawAt. write emits the same prefix, kind and runs, and sizeFor predicts the total byte
 * count.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BytesValue;

/**
 * Run entry holding a kind character and a list of property messages,
 * read from and written to a length-prefixed byte form.
 */
class CharRunEntry extends CharRunList {

    public char kind = '\0';

    public CharRunEntry(int origin, int extra) {
        super(origin, extra);
        kind = '\0';
    }

    // ================================================================
    // Tree node interface
    // ================================================================

    public int sizeFor(boolean identical) {
        // The 2 covers kind. For example, width 5 gives sz 7, which is odd, so the result is 8;
        // width 4 gives sz 6, which is even, so the result is 8 when not identical and 7 when
        // identical.
        int tw = totalWidth();
        int sz = tw + 2;
        // One length byte, or two when an even length needs the zero prefix
        return (!identical && sz % 2 == 0 ? 2 : 1) + sz;
    }

    @Override
    public void releaseExtra() {}

    // ================================================================
    // Reading and copying
    // ================================================================

    public void drawAt(ByteArrayReader cs, BytesValue data, int startOffset) {
        // The startOffset parameter shadows the field that cloneRuns uses, so runs are read at the
        // message's offset into data.
        RecordListHandler.readFromBytes(data, startOffset, runs);
    }

    @Override
    public void mergeFrom(CharRunList other) {
        // Only kind is copied, and it goes from this entry into other; other must be a
        // CharRunEntry or the cast throws.
        CharRunEntry target = (CharRunEntry) other;
        target.kind = kind;
    }

    public boolean readFrom(ByteArrayReader cs, BytesValue codeData, boolean identical) {
        int totalLen;

        if (identical) {
            totalLen = ArchiveCodec.readByte(cs) & 0xff;
        } else {
            int flag = ArchiveCodec.readByte(cs) & 0xff;
            if (flag == 0) {
                // A zero flag marks an even length stored halved in the next byte: bytes 0, 3 give
                // 6. Otherwise the flag is (length + 1) / 2, so 4 gives 7.
                totalLen = (ArchiveCodec.readByte(cs) & 0xff) * 2;
            } else {
                totalLen = flag * 2 - 1;
            }
        }

        kind = ArchiveCodec.charOf(cs);
        totalLen -= 2;

        while (totalLen >= 2) {
            TagValue msg = new TagValue();
            char msgLen = msg.readFrom(cs);
            if (msg.typeHeader == (char)0x6646) {
                // A 0x6646 message ends reading at once, and runs are taken from codeData at its
                // intValue offset.
                drawAt(cs, codeData, msg.intValue);
                if (msg != null) msg.dispose();
                return true;
            }
            if (msg.typeHeader == (char)0x646b) {
                // 0x646b messages are dropped without being added to runs.
                if (msg != null) msg.dispose();
            } else {
                ArchiveCodec.addProperty(runs, msg, false);
            }
            totalLen -= msgLen;
        }
        return true;
    }

    public boolean write(BufferWriter cw, boolean identical) {
        int tw = totalWidth();
        int totalLen = tw + 2;
        boolean written;

        if (identical) {
            written = ArchiveCodec.testByte(cw, (byte)totalLen);
        } else if (totalLen % 2 == 0) {
            written = ArchiveCodec.testByte(cw, (byte)0)
                    && ArchiveCodec.testByte(cw, (byte)(totalLen / 2));
        } else {
            written = ArchiveCodec.testByte(cw, (byte)((totalLen + 1) / 2));
        }

        written = written && ArchiveCodec.lastIndexOfChar(cw, kind);
        // writeRuns runs whether or not the prefix and kind matched, and its result does not change
        // the returned value.
        writeRuns(cw);
        return written;
    }

    @Override
    public boolean isEqualTo(CharRunList other) {
        // super.isEqualTo runs first, so the base comparison happens even when the kinds differ.
        boolean base = super.isEqualTo(other);
        return kind == ((CharRunEntry) other).kind && base;
    }

    @Override
    public CharRunList cloneRuns() {
        CharRunEntry de = new CharRunEntry(startOffset, endOffset);
        copyInto(de);
        return de;
    }
}
