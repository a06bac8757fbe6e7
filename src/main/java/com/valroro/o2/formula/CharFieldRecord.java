/*
 * Reads and writes one 16-bit char at the buffer's current position in little-endian order, then
 * moves the position on by the two bytes that getLength reports.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteBuf;

class CharFieldRecord extends Node {
    public char value = '\0';

    public CharFieldRecord() {
        value = '\0';
    }

    @Override
    public boolean matchBytes(byte[] bytes, ByteBuf buf) {
        int offset = buf.getPosition();
        // Low byte first: bytes 0x34 then 0x12 give 0x1234.
        value = (char)((0x000000FF & bytes[offset]) + ((0x000000FF & bytes[offset + 1]) << 8));
        int position = offset + 2;
        if (buf != null) {
            buf.setPosition(position);
        }
        return true;
    }

    @Override
    public boolean matchBytesAlt(byte[] bytes, ByteBuf buf) {
        int offset = buf.getPosition();
        bytes[offset] = (byte)(value & 0x00FF);
        // This is the inverse of matchBytes: low byte, then high byte.
        bytes[offset + 1] = (byte)((value & 0xFF00) >>> 8);
        int position = offset + 2;
        if (buf != null) {
            buf.setPosition(position);
        }
        return true;
    }

    @Override
    public int getLength() {
        return 2;
    }
}
