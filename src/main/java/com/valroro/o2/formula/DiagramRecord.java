/*
 * Property record whose one variant instance adds a second sixteen-byte block when read or
 * written.
 */
package com.valroro.o2.formula;

class DiagramRecord extends PropertyRecord {
    public DiagramRecord() {
        super();
        header.instance = (char)0x542;
        header.recordType = (char)0xf01c;
    }

    @Override
    public boolean isVariant() {
        return header.instance == (char)0x543;
    }
}
