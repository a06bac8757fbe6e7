/*
 * Reads, writes and interprets a list of tagged values that carries a three-state flag. readBody
 * reads a one-byte budget and then TagValue items until that budget is spent. writeBody writes the
 * total width as one byte and then the runs. isTrue works out the flag on its first call from the
 * first tag whose type header is 2133, then caches it in boolState until boolState is set back to
 * _invalid_bool. mergeFrom copies only that cached flag into the target record.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.Constants;
import com.valroro.text.ArrayValue;

class ConditionalRecord extends CharRunList {
    public Constants.TriState boolState;

    public ConditionalRecord(int startOffset, int endOffset) {
        super(startOffset, endOffset);
        // Starting unresolved makes the first isTrue call compute the flag from the runs.
        this.boolState = Constants.TriState._invalid_bool;
    }

    public int getSize() {
        // One byte for the count prefix that writeBody writes, plus the width of the runs.
        return 1 + this.totalWidth();
    }

    @Override
    public void mergeFrom(CharRunList target) {
        ((ConditionalRecord) target).boolState = this.boolState;
    }

    public boolean readBody(ByteArrayReader reader) {

        // The leading byte is read unsigned, giving a budget of 0 to 255 bytes for the tags. For
        // example, a budget of 10 and a tag that reads 4 leaves 6.
        char count = (char) (ArchiveCodec.readByte(reader) & 0xFF);
        while (count > 0) {

            TagValue tag = new TagValue();
            char readLen = tag.readFrom(reader);

            ArchiveCodec.appendItem(this.runs, tag, false);
            // The tag is appended before this check. A tag that reads zero bytes, or more than the
            // remaining budget, is still kept, and reading then stops; with a budget of 3 and a
            // tag of 5, the tag stays and the loop ends.
            if (readLen == 0 || readLen > count) {
                break;
            }
            count -= readLen;
        }

        return true;
    }

    public boolean writeBody(BufferWriter writer) {

        boolean ret = true;
        // The width goes out as a single byte, matching the byte that readBody reads.
        byte n = (byte) this.totalWidth();
        ret = ArchiveCodec.writeByte(writer, n);
        this.writeRuns(writer);
        // The result reflects only whether the count byte was written.
        return ret;
    }

    public boolean isTrue() {
        if (this.boolState == Constants.TriState._invalid_bool) {
            boolean val = false;
            final int count = ArchiveCodec.countItems((ArrayValue) this.runs);
            // Only the first tag of type 2133 decides the flag.
            for (int i = 0; i < count; ++i) {
                TagValue aRun = (TagValue) ArchiveCodec.itemAt2(this.runs, i);
                if (aRun.typeHeader != 2133) {
                    continue;
                }
                // A type 2133 tag whose value length is not 1 still ends the search and leaves the
                // flag false.
                if (aRun.valueLength == 1) {
                    val = aRun.byteValue != 0;
                }
                break;
            }

            this.boolState = val ? Constants.TriState._true : Constants.TriState._false;
        }

        boolean val2 = true;
        if (this.boolState != Constants.TriState._true) {
            val2 = false;
        }
        return val2;
    }

    @Override
    public CharRunList cloneRuns() {
        ConditionalRecord copy = new ConditionalRecord(this.startOffset, this.endOffset);
        this.copyInto(copy);
        return copy;
    }

    @Override
    public void release() {
    }
}
