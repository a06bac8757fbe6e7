/*
 * Reads bytes in order from a window of a byte array given by offset and length, with position
 * counted from the window start. readByte throws once the window is used up, while readBytes
 * clamps its count and returns 0 at the end. pushBack and its two aliases rewind by a record
 * header's size so that header is read again.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.BoolHolder;
import com.valroro.text.MathUtil;

public class ByteArrayReader extends RecordReader {
    public byte data[] = null;
    public int length = 0; // full length
    public int offset = 0; // offset inside data array
    public int position = 0; // always relative to offset
    /**
     * Set only by the four-argument constructor; when true, onRelease drops the array reference.
     */
    public boolean ownsData = false;

    public ByteArrayReader(byte[] d, int l) {
        data = d;
        offset = 0;
        length = l;
        position = 0;
        ownsData = false;
    }

    public ByteArrayReader(byte[] d, int o, int l) {
        data = d;
        offset = o;
        length = l;
        position = 0;
        ownsData = false;
    }

    public ByteArrayReader(byte[] d, int o, int l, boolean take) {
        data = d;
        offset = o;
        length = l;
        position = 0;
        ownsData = take;
    }

    /**
     * Throws instead of returning a marker value once all length bytes have been read.
     */
    @Override
    public byte readByte() {
        byte x;
        if (position >= length) {
            throw new RuntimeException("Read Error");

        }
        x = data[offset + position];
        position++;
        return x;
    }

    /**
     * The offset parameter is the destination offset; the window start is this.offset.
     */
    @Override
    public int readBytes(byte[] buffer, int offset, int count) {
        // Clamps to the bytes left in the window: length 10, position 7 and count 5 copy 3 bytes;
        // a position at or past length gives 0.
        count = MathUtil.min(Math.max(0, length - position), count);
        if (count <= 0) {
            return 0;
        }
        ByteArrays.copyBytes(buffer, offset,
                data, this.offset + position, count);
        position += count;
        return count;
    }

    /**
     * Takes the position as given, cast to int, and reports success; readByte throws later if it
     * lies past length.
     */
    @Override
    public boolean seek(long position) {
        this.position = (int) position;
        return true;
    }

    @Override
    public boolean hasMore(BoolHolder has) {
        if (has != null) {
            has.setValue(false);
        }

        return position < length;
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public int position() {
        return position;
    }

    @Override
    public void onRelease() {
        if (ownsData)
            this.data = null;
    }

    /**
     * Hands a record header that was read ahead back to the reader, so the next read starts at
     * that header again. The header's record size is its length on disk.
     */
    public void pushBack(BaseValue header) {
        if (header != null) {
            rewind(header.getRecordSize());
        }
    }

    public void endRecord(BaseValue header) {
        pushBack(header);
    }

    public void finish(BaseValue header) {
        pushBack(header);
    }

}
