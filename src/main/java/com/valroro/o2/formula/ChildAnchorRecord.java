/*
 * Property record with no blip index byte that reads and writes complex data after its blocks.
 */
package com.valroro.o2.formula;

class ChildAnchorRecord extends PropertyRecord {
    public ChildAnchorRecord() {
        super();
        header.instance = (char)0x216;
        header.recordType = (char)0xf01b;
        hasBlipIndex = false;
        hasComplexData = true;
    }

    @Override
    public boolean isVariant() {
        return header.instance == (char)0x217;
    }
}
