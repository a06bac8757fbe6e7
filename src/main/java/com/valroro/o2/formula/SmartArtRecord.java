/*
 * Property record with a blip index byte and no complex data, and its variant instance adds a
 * second block.
 */
package com.valroro.o2.formula;

class SmartArtRecord extends PropertyRecord {
    public SmartArtRecord() {
        super();
        header.instance = (char)0x6e4;
        header.recordType = (char)0xf029;
    }

    @Override
    public boolean isVariant() { return header.instance == (char)0x6e5; }
}
