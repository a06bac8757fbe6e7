/*
 * Property record with no blip index byte but with complex data, and its variant instance adds a
 * second block.
 */
package com.valroro.o2.formula;

class GroupShapeRecord extends PropertyRecord {
    public GroupShapeRecord() {
        super();
        header.instance = (char)0x3d4;
        header.recordType = (char)0xf01a;
        hasBlipIndex = false;
        hasComplexData = true;
    }

    @Override
    public boolean isVariant() {
        return header.instance == (char)0x3d5;
    }
}
