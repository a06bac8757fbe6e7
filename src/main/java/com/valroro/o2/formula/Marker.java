package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * The document's drawing grid, 10 bytes: grid origin x and y, grid spacing x and y, then one char
 * packing the vertical display interval (bits 0-6), the horizontal display interval (bits 8-14)
 * and whether the grid follows the margins (bit 15).
 */
class Marker extends BaseValue {
    public short originX = 0;
    public short originY = 0;
    public short spacingX = 0;
    public short spacingY = 0;
    public byte displayY = 0; // bits 0-6
    public byte displayX = 0; // bits 8-14
    public boolean followMargins = false; // bit 15

    public Marker() {
        originX = 0;
        originY = 0;
        spacingX = 0;
        spacingY = 0;
        displayY = 0;
        displayX = 0;
        followMargins = false;
    }

    public boolean read(ByteArrayReader data) {
        originX = ArchiveCodec.readShort(data);
        originY = ArchiveCodec.readShort(data);
        spacingX = ArchiveCodec.readShort(data);
        spacingY = ArchiveCodec.readShort(data);
        char packed = ArchiveCodec.readChar(data);
        displayY = (byte) (packed & 0x007F);
        displayX = (byte) ((packed & 0x7F00) >>> 8);
        followMargins = (packed & 0x8000) != 0;
        return true;
    }

    public boolean write(BufferWriter out) {
        char packed = 0x0000;
        packed |= (displayY & 0x7F);
        packed |= ((displayX & 0x7F) << 8);
        packed |= (followMargins ? 0x8000 : 0);
        return ArchiveCodec.writeShort(out, originX) && ArchiveCodec.writeShort(out, originY)
                && ArchiveCodec.writeShort(out, spacingX) && ArchiveCodec.writeShort(out, spacingY)
                && ArchiveCodec.matchesChar(out, packed);
    }

    @Override
    public void dispose() {
    }
}
