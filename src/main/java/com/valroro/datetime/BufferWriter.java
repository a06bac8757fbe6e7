/*
 * Collects written bytes in a growable ByteBuilder, with a cursor (written) that seek can move
 * back so later writes overwrite earlier bytes in place. Each write first overwrites whatever part
 * of its range lies inside the current content, then appends the rest through ArchiveCodec, so the
 * buffer grows only when the cursor passes its end. The bytes come out through takeBytes or
 * getBuffer (getData2 of the buffer), through toBytes or toByteArray (new arrays), or through
 * detachBuffer, which hands over the ByteBuilder itself. Releasing the writer releases any buffer
 * it still holds.
 */
package com.valroro.datetime;

import com.valroro.text.ByteBuf;
import com.valroro.text.ByteBuilder;
import com.valroro.text.IntHolder;
import com.valroro.text.MathUtil;
import com.valroro.text.Range;

public class BufferWriter extends BiffWriter {
    /**
     * Held by the writer until detachBuffer or onRelease sets it to null.
     */
    public ByteBuilder buffer = null;
    /**
     * Cursor for the next write, not the content size: after a backward seek it sits below
     * countBytes(buffer).
     */
    public int written = 0;

    public BufferWriter(int reserveCapacity) {
        super();
        buffer = new ByteBuilder().allocate(reserveCapacity);
        written = 0;
    }

    /**
     * With take false the writer retains its own reference to cv, so the release in onRelease
     * leaves the caller's reference standing; with take true it adopts the caller's reference.
     */
    public BufferWriter(ByteBuilder cv, boolean take) {
        super();
        buffer = cv;
        if (!take && buffer != null)
            buffer.retain();
        written = 0;
    }

    /**
     * Example: content of 10 bytes, written 8, len 5: two bytes replace positions 8 and 9, the
     * other three are appended, and written becomes 13.
     */
    @Override
    public int writeBytes(byte[] str, int index, int len) {
        int size = ArchiveCodec.countBytes(buffer);

        int count = len;

        if (written < size) {
            int xcount = MathUtil.min(size - written, count);
            Range r = new Range(written, xcount);
            buffer.replace(r, str, index, xcount);
            index += xcount;
            count -= xcount;

        }

        // The result is stored back because appendBytes hands back the buffer to use from then on.
        if (count > 0)
            buffer = ArchiveCodec.appendBytes(buffer, str, index, count,
                    0);

        // Counts all len bytes, whether overwritten or appended, and always reports len as
        // written.
        written += len;
        return len;
    }

    @Override
    public boolean supportsSeek() {
        return true;
    }

    /**
     * Overwrites the byte at the cursor when the cursor is inside the content, otherwise appends
     * one byte.
     */
    @Override
    public boolean writeByte(byte ch) {
        int size = ArchiveCodec.countBytes(buffer);
        int count = 1;
        if (written < size) {

            int xcount = MathUtil.min(size - written, count);
            buffer.setByte(written, ch);
            count -= xcount;
        }
        ;
        if (count > 0)
            buffer = ArchiveCodec.appendByte(buffer, ch, 0);

        written++;
        return true;
    }

    /**
     * Positions up to and including the content size are accepted; seeking to the end makes the
     * next write append. A larger position is refused and the cursor stays where it was.
     */
    @Override
    public boolean seek(int pos) {
        boolean r = false;
        if (pos <= ArchiveCodec.countBytes(buffer)) {
            written = pos;
            r = true;
        }
        return r;
    }

    /**
     * Returns null when the buffer is empty. The count put into buf comes from the buffer's
     * content, not from the cursor.
     */
    public byte[] takeBytes(ByteBuf buf) {
        byte[] data = null;
        int size = ArchiveCodec.countBytes(buffer);
        if (size > 0) {
            data = buffer.getData2();

        }
        if (buf != null)
            buf.setPosition(size);
        return data;
    }

    /** The bytes written so far; size receives their count. */
    public byte[] getBuffer(ByteBuf size) {
        return takeBytes(size);
    }

    // The number of bytes written so far, under the names the record writers use.
    public int getWritten() {
        return written;
    }

    public int written() {
        return written;
    }

    public int writtenCount() {
        return written;
    }

    /** Leaves count bytes out: they are written as zeros, so the record keeps its length. */
    public void skip(int count) {
        // Each zero goes through writeByte, so it overwrites or appends as the cursor's place
        // requires.
        for (int i = 0; i < count; i++) {
            writeByte((byte) 0);
        }
    }

    @Override
    public int position() {
        return written;
    }

    /**
     * buf is required here: its position, set by takeBytes, supplies the copy length.
     */
    public byte[] toByteArray(ByteBuf buf) {
        byte[] data = takeBytes(buf);
        byte[] x = new byte[buf.position()];
        ByteArrays.copyBytes(x, data, buf.position());
        return x;
    }

    /**
     * Hands the buffer to the caller and resets the cursor, so the writer will not release it
     * afterwards.
     */
    public ByteBuilder detachBuffer() {
        ByteBuilder temp = buffer;
        buffer = null;
        written = 0;
        return temp;
    }

    /**
     * A copy of the bytes written so far; length receives their count. Null when nothing was
     * written.
     */
    public byte[] toBytes(IntHolder length) {
        // The size comes from the content, not the cursor, so bytes past a backward seek are
        // included.
        int size = ArchiveCodec.countBytes(buffer);
        if (length != null)
            length.set(size);
        if (size == 0)
            return null;
        byte[] x = new byte[size];
        ByteArrays.copyBytes(x, buffer.getData2(), size);
        return x;
    }

    @Override
    public void close() {
        release();
    }

    @Override
    public void onRelease() {
        if (buffer != null) {
            buffer.release();
            buffer = null;
        }
    }

}
