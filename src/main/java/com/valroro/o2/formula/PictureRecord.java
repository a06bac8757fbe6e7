/*
 * Property record keeping the blip index byte, and its variant instance adds a second sixteen-byte
 * block.
 */
package com.valroro.o2.formula;

class PictureRecord extends PropertyRecord {
    public PictureRecord() {
        super();
        header.instance = (char)0x7a8;
        header.recordType = (char)0xf01f;
    }

    @Override
    public boolean isVariant() {
        return header.instance == (char)0x7a9;
    }
}
