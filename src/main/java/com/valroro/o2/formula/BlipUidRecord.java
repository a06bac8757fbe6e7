/*
 * Property record that starts out with a fixed instance, record type and primary sixteen-byte
 * block. When its instance is the variant value, the base class adds a second sixteen-byte block
 * to the size, the read and the write.
 */
package com.valroro.o2.formula;

/*
 * A property record whose primary sixteen-byte block starts with a fixed value.
 */
class BlipUidRecord extends PropertyRecord {
    public BlipUidRecord() {
        super();
        header.instance = (char)0x6e0;
        header.recordType = (char)0xf01e;

        // Fills all sixteen bytes of the block, and readContent later overwrites them from the
        // source.
        properties.bytes[0] = (byte)0xB8;
        properties.bytes[1] = (byte)0x9D;
        properties.bytes[2] = (byte)0x41;
        properties.bytes[3] = (byte)0x29;
        properties.bytes[4] = (byte)0x89;
        properties.bytes[5] = (byte)0x8D;
        properties.bytes[6] = (byte)0xA3;
        properties.bytes[7] = (byte)0xEF;
        properties.bytes[8] = (byte)0x77;
        properties.bytes[9] = (byte)0xDE;
        properties.bytes[10] = (byte)0x3B;
        properties.bytes[11] = (byte)0x11;
        properties.bytes[12] = (byte)0x2F;
        properties.bytes[13] = (byte)0xB9;
        properties.bytes[14] = (byte)0x60;
        properties.bytes[15] = (byte)0x6E;
    }

    @Override
    public boolean isVariant() {
        return header.instance == (char)0x6e1;
    }
}
