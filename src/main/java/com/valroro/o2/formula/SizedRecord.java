/*
 * Record with three integer fields (first, start, end) followed by a run of 32-bit words whose
 * count is derived from the start-to-end span. readAndMatch takes four header words from a reader,
 * keeps the first three and skips the rest of the given size. matchText emits the three fields, a
 * zero and then wordCount zero words through matchesAt. measure gives the same layout's byte
 * count. The check methods seek to a fixed offset past a base position, call matchesAt there, and
 * always seek back to the original position.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class SizedRecord extends Node {
    protected int first = 0;
    protected int start = 0;
    protected int end = 0;

    public SizedRecord() {
        first = 0;
        start = 0;
        end = 0;
    }

    public int getFirst() {
        return first;
    }

    @Override
    public int measure(CharValue reference) {
        // Four fixed header words plus wordCount trailing words, 4 bytes each, e.g. start 0 and
        // end 64 give 2 words, so 24 bytes.
        return (wordCount() + 4) * 4;
    }

    public void setFirst(int value) {
        first = value;
    }

    /**
     * Writes a value 12 bytes past the given offset and restores the writer's position afterwards.
     */
    public boolean checkRange(BiffWriter writer, int expectedFirst, int endIndex) {
        int cursor = writer.position();
        // 12 skips the first three 4-byte words; the cursor is restored even when the seek or the
        // call fails.
        boolean witnessed = writer.seek(expectedFirst + 12)
                && ArchiveCodec.matchesAt(writer, endIndex);

        writer.seek(cursor);
        return witnessed;
    }

    /**
     * Writes the first {@code count} entries 16 bytes past the given offset and restores the
     * writer's position afterwards.
     */
    public boolean checkRanges(BiffWriter writer, int endIndex, int[] entries, int count) {
        int cursor = writer.position();
        // 16 skips the four header words; after one failure the remaining entries are not passed
        // to matchesAt, and false is returned.
        boolean passed = writer.seek(endIndex + 16);

        for (int i = 0; i < count; ++i) {
            int probe = entries[i];

            if (passed) {
                passed = ArchiveCodec.matchesAt(writer, probe);
            } else {
                passed = false;
            }
        }

        writer.seek(cursor);
        return passed;
    }

    @Override
    public boolean readAndMatch(CharValue reference, RecordReader reader, int size) {
        setFirst(ArchiveCodec.getHeaderCount(reader));
        setStart(ArchiveCodec.getHeaderCount(reader));
        setEnd(ArchiveCodec.getHeaderCount(reader));
        // The fourth header word is read and discarded to stay aligned; matchText emits 0 in that
        // slot.
        ArchiveCodec.getHeaderCount(reader);

        // Whole words left after the 16-byte header are skipped, e.g. size 24 skips 2 words; sizes
        // below 20 skip nothing.
        int wordCount = (size - 16) / 4;

        if (wordCount > 0) {
            reader.skip(wordCount * 4);
        }

        return true;
    }

    @Override
    public boolean matchText(CharValue reference, BiffWriter writer) {
        boolean isSuccess = ArchiveCodec.matchesAt(writer, getFirst())
                && ArchiveCodec.matchesAt(writer, getStart())
                && ArchiveCodec.matchesAt(writer, getEnd())
                && ArchiveCodec.matchesAt(writer, 0);

        // The zero-word count comes from wordCount, so it agrees with measure.
        int n = wordCount();

        for (int i = 0; isSuccess && i < n; ++i) {
            isSuccess = ArchiveCodec.matchesAt(writer, 0);
        }

        return isSuccess;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int value) {
        start = value;
    }

    public void setEnd(int value) {
        end = value;
    }

    public int getEnd() {
        return end;
    }

    public void reset() {
        setFirst(0);
        setStart(0);
        setEnd(0);
    }

    // Number of 32-bit words needed to cover the span from start to end.
    public int wordCount() {
        // Rounds the span up to whole 32-unit blocks, e.g. start 0 and end 33 give (33 + 31) / 32
        // = 2; an end of 0 or less gives 0 whatever start is.
        return (getEnd() > 0) ? ((getEnd() - getStart() + 32 - 1) / 32) : 0;
    }

    @Override
    public void release() {

    }
}
