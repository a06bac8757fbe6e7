/*
 * Decodes the first eight bytes of a record into an index and several bit fields packed into one
 * word.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class FormatFlags extends BaseValue {

    public FormatFlags() {
        sharedIndex = 0;
        outlineLevel = 0;
        outlineLevelExt = 0;
        outlineFlags = 0;
        hidden = false;
        collapsed = false;
    }

    /**
     * Both words are little-endian, and data needs at least 8 bytes. The second word holds
     * outlineLevel in bits 0-7, outlineLevelExt in bits 8-15, outlineFlags in bits 16-20, hidden
     * in bit 21 and collapsed in bit 22. For example, bytes 02 00 21 00 give level 2, flags 1 and
     * hidden true.
     */
    public void parse(byte[] data) {
        int packed = (data[0] & 0xff) +
                ((data[1] & 0xff) << 8) +
                ((data[2] & 0xff) << 16) +
                ((data[3] & 0xff) << 24);
        sharedIndex = packed;

        packed = ((data[4] & 0xff) +
                ((data[5] & 0xff) << 8) +
                ((data[6] & 0xff) << 16) +
                ((data[7] & 0xff) << 24));
        outlineLevel = (byte) (packed & 0xff);
        outlineLevelExt = (byte) ((packed & 0xff00) >>> 8);
        outlineFlags = (byte) ((packed & 0x1f0000) >>> 16);
        hidden = (packed & 0x200000) != 0;
        collapsed = (packed & 0x400000) != 0;
    }

    public void reset() {}

    public int sharedIndex = 0;
    public byte outlineLevel = 0;
    public byte outlineLevelExt = 0;
    public byte outlineFlags = 0;
    public boolean hidden = false;
    public boolean collapsed = false;
}
